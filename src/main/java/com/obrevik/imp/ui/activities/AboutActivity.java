package com.obrevik.imp.ui.activities;

import android.app.Fragment;

import com.obrevik.imp.ui.fragments.AboutFragment;

/**
 * The about pages (WEBVIEW, the drawer's about row).
 */
public class AboutActivity extends ContentActivity {
	@Override
	protected Fragment createFragment() {
		return new AboutFragment();
	}
}
