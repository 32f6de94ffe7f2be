/*
 * Hosts InformationFragment in ContentActivity's frame, and a fresh one on each new intent.
 */
package com.obrevik.imp.ui.activities;

import android.app.Fragment;

import com.obrevik.imp.ui.fragments.InformationFragment;

/**
 * Contact and help (INFORMATION).
 */
public class InformationActivity extends ContentActivity {
	@Override
	protected Fragment createFragment() {
		return new InformationFragment();
	}
}
