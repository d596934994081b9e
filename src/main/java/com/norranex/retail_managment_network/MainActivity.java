/*
 * Starts the app by exposing an ExtMethods object to the page's JavaScript as "ExtMethods", then
 * loading the bundled index page.
 */
package com.norranex.retail_managment_network;

import android.os.Bundle;

import com.phonegap.DroidGap;

public class MainActivity extends DroidGap {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the next line, because init creates appView, which is null until
		// then.
		super.init();
		appView.addJavascriptInterface(new ExtMethods(this, appView), "ExtMethods");
		super.loadUrl("file:///android_asset/www/index.html");
	}
}
