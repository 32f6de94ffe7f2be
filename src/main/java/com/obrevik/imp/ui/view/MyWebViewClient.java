package com.obrevik.imp.ui.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrevik.imp.datamodels.transaction.ReturnUrl;

public abstract class MyWebViewClient extends WebViewClient {

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		// Exact string match. Only the return URL sent with the transaction triggers callBack;
		// every other URL gets the default handling.
		if (url.equals(new ReturnUrl().success)) {
			callBack();
		} else {			
			super.onPageStarted(view, url, favicon);
		}
	}
	protected abstract void callBack();
}
