/*
 * Activity that loads the url from its Intent extras into the WebView of the google_maps layout.
 * With no extras it loads an empty string, and any failure, including one in setContentView, is
 * logged rather than thrown.
 */
package com.norranex.barsuk_test_app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class GoogleMapsView extends Activity
{        
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.google_maps);

            Bundle extras = getIntent().getExtras();
            String url = "";

            if (extras != null)
            {
                url = extras.getString("url");
                NorranexUtils.writeToWebLog("Google map url: " + url);
            }                    

            WebView web = (WebView) findViewById(R.id.mapview);
            web.loadUrl(url);            
        }
        catch ( Exception ex )
        {
            NorranexUtils.writeToWebLog("Error on google map activity started: " + ex.getMessage());
        }
    }   
}
