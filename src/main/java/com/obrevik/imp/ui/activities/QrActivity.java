package com.obrevik.imp.ui.activities;

import android.app.Fragment;

import com.obrevik.imp.ui.fragments.QrBarcodeFragment;

/**
 * The codes of the tickets of one program.
 */
public class QrActivity extends ContentActivity {
	@Override
	protected Fragment createFragment() {
		return new QrBarcodeFragment();
	}
}
