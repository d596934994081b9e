/*
 * Keeps every link navigation inside the WebView by loading the URL itself and returning true.
 */
package com.norranex.android_test_3;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrowserViewClient extends WebViewClient {

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
	
}
