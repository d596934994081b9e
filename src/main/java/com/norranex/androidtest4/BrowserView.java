/*
 * Screen that shows one web page: it reads the "url" extra from its launching intent, loads it
 * into the layout's WebView, and keeps later link taps inside that view.
 */
package com.norranex.androidtest4;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.norranex.android_test_5.R;

public class BrowserView extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);

        Bundle extras = getIntent().getExtras(); 
        // Without extras the WebView is asked to load this empty string.
        String url = "";
        if(extras != null)
        {
            url = extras.getString("url");                     
        }
        
        WebView web = (WebView)findViewById(R.id.webView);
        
        BrowserViewClient client = new BrowserViewClient();
        web.setWebViewClient(client);
        web.loadUrl(url);
    }
}
