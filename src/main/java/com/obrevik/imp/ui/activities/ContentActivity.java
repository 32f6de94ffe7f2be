package com.obrevik.imp.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.obrevik.imp.R;
import com.obrevik.imp.ui.navigation.SandwichMenu;
import com.obrevik.imp.ui.view.Utils;

/**
 * A screen that shows one fragment under the toolbar and the drawer. Each intent action has its
 * own subclass, so a single-top intent reaches only a screen of its own action, which then shows
 * the new item.
 */
public abstract class ContentActivity extends ActionBarActivity {
	Toolbar toolbar;
	SandwichMenu menu;

	/**
	 * The fragment for the current intent; it reads the intent from the activity.
	 */
	protected abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		Utils.initToolbar(this, this, toolbar);
		menu = new SandwichMenu(this, this, getWindow().getDecorView().findViewById(android.R.id.content), toolbar);
		menu.getActionBarDrawerToggle().syncState();
		Utils.redirectToFragment(this, savedInstanceState, createFragment());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		getFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment()).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onBackPressed() {
		// The edit screens go back to the menu they came from.
		if (getFragmentManager().getBackStackEntryCount() >= 1) {
			getFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Utils.initOptionsMenu(this, toolbar);
		return true;
	}
}
