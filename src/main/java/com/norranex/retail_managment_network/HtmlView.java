/*
 * Activity that renders the html intent extra in the htmlview WebView, falling back to an empty
 * page when no extras arrive, and attaches a BrowserViewClient after loading.
 */
package com.norranex.retail_managment_network;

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
		String html = "<html><body></body></html>";
		if(extras != null)
		{
		   html = extras.getString("html");
		}
 		
		
		WebView web = (WebView) findViewById(R.id.htmlview);
		web.loadData(html, "text/html", null);
	    BrowserViewClient client = new BrowserViewClient();
		web.setWebViewClient(client);
	}
}
