/*
 * Activity that logs its launch through NorranexUtils.writeToWebLog and sets no content view.
 */
package com.norranex.android_test_5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MessageReceivedActivity extends Activity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
       Intent intent = getIntent();
       Bundle extras = intent.getExtras();


       NorranexUtils.writeToWebLog("Notification show activity");
       super.onCreate(savedInstanceState);
    }
}
