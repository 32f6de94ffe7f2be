package com.obrevik.imp.ui.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class MyWebViewClient extends WebViewClient {

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		// Exact string match. Only this URL triggers callBack; every other URL gets the default
		// handling.
		if (url.equals("http://www.boxoffice.example/articles/457/mobile-app")) {
			callBack();
		} else {			
			super.onPageStarted(view, url, favicon);
		}
	}
	protected abstract void callBack();
}
