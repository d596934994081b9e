/*
 * Activity that shows the page named by the "url" intent extra in the WebView of the browser
 * layout, with BrowserViewClient installed so links followed inside the page load in the same
 * view.
 */
package com.norranex.android_test_3;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class BrowserView extends Activity {
 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);
        Bundle extras = getIntent().getExtras();
        // Stays empty when the intent carries no extras at all.
        String url = "";
        if (extras != null) {        
            url = extras.getString("url");
        }
        WebView wb = (WebView)findViewById(R.id.webView);
        BrowserViewClient client = new BrowserViewClient();
        wb.setWebViewClient(client);
        wb.loadUrl(url); 
    }
}
