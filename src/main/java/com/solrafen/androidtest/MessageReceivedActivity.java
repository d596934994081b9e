/*
 * Activity that, on creation, sends a fixed message to the remote web log before running the base
 * onCreate, and sets no layout of its own.
 */
package com.solrafen.androidtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MessageReceivedActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle localBundle = intent.getExtras();
 	   
 	   NorranexUtils.writeToWebLog("Notification show activity");
   
        
    	super.onCreate(savedInstanceState);
    }
    
 }
