/*
 * Shows the page named by the intent's "url" extra in the layout's WebView, with BrowserViewClient
 * keeping followed links inside that same view.
 */
package com.norranex.android_test_1;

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
		if(extras != null)
			url = extras.getString("url");
		
		WebView web =  (WebView)this.findViewById(R.id.webView);
        BrowserViewClient client = new BrowserViewClient();
        web.setWebViewClient(client);
        web.loadUrl(url);
	}
}
