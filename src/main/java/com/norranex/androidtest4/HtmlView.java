package com.norranex.androidtest4;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.norranex.barsuk_test_app.BrowserViewClient;

public class HtmlView extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.html);
		Bundle extras = getIntent().getExtras();
		
		// Used only when the intent has no extras; otherwise the "html" extra is shown as given.
		String html = "<html><body></body></html>";
		if (extras != null) {
			html = extras.getString("html");
		}
		
		WebView myWebView = (WebView) findViewById(R.id.htmlview);
		myWebView.loadData(html, "text/html", null);
		// Links tapped in the page then load in this same view.
		BrowserViewClient vc = new BrowserViewClient();
		myWebView.setWebViewClient(vc);
	}
}
