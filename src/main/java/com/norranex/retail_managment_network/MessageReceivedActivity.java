/*
 * Activity launched for a received notification; it only logs that it was shown and sets no
 * layout.
 */
package com.norranex.retail_managment_network;

import android.app.Activity;
import android.os.Bundle;

public class MessageReceivedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	getIntent().getExtras();
    	NorranexUtils.writeToWebLog("Notification show activity");
        super.onCreate(savedInstanceState);
    }
}
