package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obrevik.imp.R;
import com.obrevik.imp.TransactionService;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.view.MyWebViewClient;

/**
 * Shows the page of the "information" argument in the app. When the payment page returns to the
 * app's return URL, the payment is in progress and TransactionService follows it.
 */
public class WebViewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webview, container, false);
		IMPApplication.changeLanguage(UIManager.getLanguage());
		WebView webView = (WebView) view.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient() {
			@Override
			protected void callBack() {
				BasketManager.setIsTransactionInProgress(true);
				getActivity().startService(new Intent(getActivity(), TransactionService.class));
			}
		});
		webView.loadUrl(getArguments().getString(Constants.INTENT_INFORMATION));
		return view;
	}
}
