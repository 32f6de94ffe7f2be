package com.obrevik.imp.ui.activities;

import android.app.Fragment;

import com.obrevik.imp.ui.fragments.MyProfileFragment;

/**
 * The profile menu (MYPROFILE) and the screens it opens.
 */
public class MyProfileActivity extends ContentActivity {
	@Override
	protected Fragment createFragment() {
		return new MyProfileFragment();
	}
}
