/*
 * Runs a screen with three sliding tabs for favorite events, watched events and a game, built on
 * the same activity_find layout as the tickets screen. onCreate sets up the toolbar and sandwich
 * menu, places a FavoritesFragment through Utils.redirectToFragment and then builds the pager,
 * whose adapter pairs the fragments by position with the titles in sliding_tabs_title_favorites.
 * onStart and onStop report the activity to Google Analytics.
 */
package com.obrevik.imp.ui.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.obrevik.imp.R;
import com.obrevik.imp.ui.fragments.FavoritesFragment;
import com.obrevik.imp.ui.fragments.GameFragment;
import com.obrevik.imp.ui.fragments.WatchedFragment;
import com.obrevik.imp.ui.navigation.SandwichMenu;
import com.obrevik.imp.ui.navigation.SlidingTabAdapter;
import com.obrevik.imp.ui.navigation.SlidingTabLayout;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the favorite and watched events and the favorites game in sliding tabs.
 */
public class WatchedAndFavoritesActivity extends ActionBarActivity {
	/**
	 * Assigned in initView and used again by onCreateOptionsMenu, so initView must run before the
	 * menu is built.
	 */
	Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
		initView();
		// The view setup must run before this call, and the pager is built after it.
		Utils.redirectToFragment(this, savedInstanceState, new FavoritesFragment());
		initSlidingLayout();
    }


	private void initSlidingLayout() {
		List<Fragment> slidingFragments = addSlidingFragments();
		List<String> titles = Utils.filterStringArray(this, getResources().getStringArray(R.array.sliding_tabs_title_favorites));
		// A fragment's list position decides which title it gets, so the two lists must stay
		// aligned.
		PagerAdapter adapter = new SlidingTabAdapter(getFragmentManager(), slidingFragments, titles);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerFind);
		viewPager.setAdapter(adapter);

		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayoutFind);
		slidingTabLayout.setViewPager(viewPager);
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_primary));
	}

	/*Builds the three tabs: favorites, watched and the favorites game*/
	private List<Fragment> addSlidingFragments() {
		// Order must match sliding_tabs_title_favorites: favorites first, then watched, then the game.
		List<Fragment> slidingFragmentsList = new ArrayList<Fragment>();
		slidingFragmentsList.add(Fragment.instantiate(this, FavoritesFragment.class.getName()));
		slidingFragmentsList.add(Fragment.instantiate(this, WatchedFragment.class.getName()));
		slidingFragmentsList.add(Fragment.instantiate(this, GameFragment.class.getName()));
		return slidingFragmentsList;
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Relies on the toolbar assigned in initView, which onCreate runs before any menu is
		// created.
		Utils.initOptionsMenu(this, toolbar);

		return super.onCreateOptionsMenu(menu);
	}

	/*Sets up the toolbar and the sandwich menu*/
	private void initView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		Utils.initToolbar(this, this, toolbar);

		// The drawer menu is attached to the window's content view and controlled from the
		// toolbar.
		menu = new SandwichMenu(this, this, getWindow().getDecorView()
				.findViewById(android.R.id.content), toolbar);

		menu.getActionBarDrawerToggle().syncState();
	}

	/**
	 * Set in initView; it is not used anywhere else in this class.
	 */
	SandwichMenu menu;

}
