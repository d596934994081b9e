// Stand-in for PhoneGap's host activity com.phonegap.DroidGap (no registry serves PhoneGap's Android framework): only what the apps' start calls.
package com.phonegap;

import android.app.Activity;
import android.webkit.WebView;

public class DroidGap extends Activity {

	protected WebView appView;

	public void init() {
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		setContentView(appView);
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}
}
