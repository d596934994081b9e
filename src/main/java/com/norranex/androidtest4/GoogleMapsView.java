package com.norranex.androidtest4;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Opens a web view at a URL handed over in the intent. Any failure during setup is only logged.
 */
public class GoogleMapsView extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.google_maps);
			Bundle extras = getIntent().getExtras();
			
			String url = "http://www.app-vendor.example";
			// With extras present, the "url" extra replaces the default and is logged before
			// loading.
			if (extras != null) {
				url = extras.getString("url");
				NorranexUtils.writeToWebLog("Google map url: " + url);
			}
			
			WebView myWebView = (WebView) findViewById(R.id.mapview);
			myWebView.loadUrl(url);
		} catch (Exception ex)
		{
			NorranexUtils.writeToWebLog("Error on google map activity started: " + ex.getMessage());
		}
		
		
	}
}
