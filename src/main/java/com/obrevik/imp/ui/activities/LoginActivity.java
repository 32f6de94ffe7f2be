package com.obrevik.imp.ui.activities;

import android.app.Fragment;

import com.obrevik.imp.ui.fragments.LoginFragment;

/**
 * Login (LOGIN), with registration and the forgotten password; the fragment closes it when done.
 */
public class LoginActivity extends ContentActivity {
	@Override
	protected Fragment createFragment() {
		return new LoginFragment();
	}
}
