package com.norranex.barsuk_test_app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class BrowserView extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.browser);
		Bundle extras = getIntent().getExtras();
		
		// Used only when the intent carries no extras.
		String url = "http://www.app-vendor.example";
		if (extras != null) {
			url = extras.getString("url");
		}
		
		WebView myWebView = (WebView) findViewById(R.id.webView);
		// Set before loading, so links followed from the first page stay in this view.
		BrowserViewClient vc = new BrowserViewClient();
		myWebView.setWebViewClient(vc);
		myWebView.loadUrl(url);
	}
}
