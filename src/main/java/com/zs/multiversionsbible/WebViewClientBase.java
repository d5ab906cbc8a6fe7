package com.zs.multiversionsbible;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of a page inside its WebView.
 */
public class WebViewClientBase extends WebViewClient {
	Activity activity;

	public WebViewClientBase(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
