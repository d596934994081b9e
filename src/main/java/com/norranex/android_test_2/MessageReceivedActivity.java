/*
 * Activity that writes one line to the web log when created and sets no layout of its own.
 */
package com.norranex.android_test_2;

import android.app.Activity;
import android.os.Bundle;

public class MessageReceivedActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		NorranexUtils.writeToWebLog("Notification show activity");
		super.onCreate(savedInstanceState);
	}
}
