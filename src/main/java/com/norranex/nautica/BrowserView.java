/*
 * Activity that loads the address from the "url" extra into the layout's WebView, with a client
 * that keeps followed links inside that view.
 */
package com.norranex.nautica;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.norranex.barsuk_test_app.R;

public class BrowserView extends Activity {
    /** Called when the activity is first created. */
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);
        
        Bundle extras = getIntent().getExtras();
    	// The address stays empty when the intent carries no extras; extras without a "url" key
    	// make getString return null.
    	String url = "";
    	
    	if (extras != null)
    	{
    		url = extras.getString("url");
    	}
        
        WebView web = (WebView) findViewById(R.id.webView);

        BrowserViewClient client = new BrowserViewClient();
        web.setWebViewClient(client);

        web.loadUrl(url);
    }
}
