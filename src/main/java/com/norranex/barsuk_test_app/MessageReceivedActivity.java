/*
 * Activity that, when created, only writes one line to the web log and calls super.onCreate; it
 * sets no content view.
 */
package com.norranex.barsuk_test_app;

import android.app.Activity;
import android.os.Bundle;

public class MessageReceivedActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getIntent().getExtras();

        NorranexUtils.writeToWebLog("Notification show activity");
                    
        super.onCreate(savedInstanceState);
    }
}
