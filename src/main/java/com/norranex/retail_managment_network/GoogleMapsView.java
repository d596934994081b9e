/*
 * Activity that loads the page named by the url intent extra into the mapview WebView and logs
 * that URL; missing extras leave an empty URL, and any startup exception is logged rather than
 * thrown.
 */
package com.norranex.retail_managment_network;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class GoogleMapsView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String url = "";
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.google_maps);
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				url = extras.getString("url");
				NorranexUtils.writeToWebLog("Google map url: " + url);
			}
			
			
			WebView web = (WebView) findViewById(R.id.mapview);
			web.loadUrl(url);
		}
		catch (Exception exc)
		{
			NorranexUtils.writeToWebLog("Error on google map activity started: " + exc.getMessage());
    	}
		
	}

}
