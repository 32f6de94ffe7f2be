/*
 * Runs the search screen. When started with a "search" extra, it searches right away; otherwise it
 * shows SearchFragment. Typing in the toolbar SearchView is debounced through the shared timer
 * field: every change cancels the pending timer, a query of at least three characters schedules a
 * search after 750 ms, and a shorter one swaps SearchFragment back in. startSearching calls the
 * API and, on success, replaces the content frame with a SearchResultFragment that carries the
 * result. onDestroy cancels any timer that is still pending.
 */
package com.obrevik.imp.ui.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.obrevik.imp.R;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.search.SearchModel;
import com.obrevik.imp.datamodels.search.SearchParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.ui.fragments.SearchFragment;
import com.obrevik.imp.ui.fragments.SearchResultFragment;
import com.obrevik.imp.ui.navigation.SandwichMenu;
import com.obrevik.imp.ui.view.Utils;

import java.util.List;

/**
 * Search Activity which is all search implementation.
 */
public class SearchActivity extends ActionBarActivity implements FragmentManager.OnBackStackChangedListener, SearchView.OnQueryTextListener {

	Toolbar toolbar;
	SandwichMenu menu;
	private SearchView searchView;
	private String searchKeyword;
	public List searchResultData;
	private SearchResultFragment resultFragment;
	/**
	 * Ensures the menu is inflated and the listeners are attached only on the first
	 * onCreateOptionsMenu call; later calls return false.
	 */
	private boolean firstRun = true;
	private CountDownTimer timer;
	private final static String TAG = "SearchActivity";
	/**
	 * Delay in milliseconds between the last keystroke and the search. onTick is empty, so
	 * COUNTDOWN_INTERVAL has no visible effect.
	 */
	private final static int SEARCHING_TIME = 750;
	private final static int MIN_CHARS = 3;
	private final static int COUNTDOWN_INTERVAL = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		initView();
		// A null extra shows the SearchFragment placeholder, and a non-empty one searches at once;
		// an empty string does neither.
		searchKeyword = getIntent().getStringExtra("search");
		if (searchKeyword != null) {
			if (!searchKeyword.equals("")) {
				startSearching(searchKeyword);
			}
		} else {
			Utils.redirectToFragment(this, savedInstanceState, new SearchFragment());
		}
	}

	// initialize of menu
	private void initView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		Utils.initToolbar(this, this, toolbar);

		menu = new SandwichMenu(this, this, getWindow().getDecorView().findViewById(android.R.id.content), toolbar);

		menu.getActionBarDrawerToggle().syncState();
	}


	// This is the search function
	private void startSearching(final String searchKeyword) {
		IObreVikApi api = ApiManager.getObreVikApi();
		api.search(new SearchParamModel(searchKeyword), new CallbackBase<SearchModel>(SearchActivity.this, getResources().getString(R.string.dialog_search), true) {
			@Override
			public void onSuccess(SearchModel result) {
				// The commit only schedules the replace, so the model is set on the same instance
				// before it is attached. commitAllowingStateLoss lets a late response still swap
				// the fragment after the state has been saved.
				resultFragment = new SearchResultFragment();
				FragmentTransaction fragmentTransaction = SearchActivity.this.getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, resultFragment);
				fragmentTransaction.commitAllowingStateLoss();
				resultFragment.setSearchModel(result);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		// A search still waiting for its delay is not started for a closed screen.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Steps back through fragment history before leaving the activity.
		if (this.getFragmentManager().getBackStackEntryCount() >= 1) {
			this.getFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (firstRun) {
			firstRun = false;
			getMenuInflater().inflate(R.menu.menu_search, menu);
			setSearchView(menu);
			getFragmentManager().addOnBackStackChangedListener(this);
			// Must follow setSearchView, which assigns searchView.
			searchView.setOnQueryTextListener(this);
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_search:
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void setSearchView(Menu menu) {
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.action_search_bar).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		// Opens the field expanded instead of as an icon.
		searchView.setIconified(false);

		// The styling lookups depend on SearchView's internal view ids; any failure is only
		// logged, so the search still works unstyled. The keyword from the intent is pre-filled.
		try {
			SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
			searchEditText.setHintTextColor(getResources().getColor(R.color.searchview_hint_color));
			ViewGroup viewGroup = (ViewGroup) searchView.findViewById(R.id.search_plate);
			viewGroup.setBackgroundResource(R.color.searchview_background_color);
			if (searchKeyword != null) {
				searchEditText.setText(searchKeyword);
			}
		} catch (Exception e) {
			Log.d(TAG, "SearchView Exception");
		}
	}

	@Override
	public void onBackStackChanged() {
		// Drops focus from the search field whenever fragments are pushed or popped.
		searchView.clearFocus();
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returning true marks the submit as handled, so SearchView takes no default action of its
		// own.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		return true;
	}

	@Override
	public boolean onQueryTextChange(final String s) {
		// For example, typing "con" and then "conc" within 750 ms cancels the first timer, so only
		// "conc" is searched.
		if (timer != null) {
			timer.cancel();
		}
		if (s.length() >= MIN_CHARS) {
			timer = new CountDownTimer(SEARCHING_TIME, COUNTDOWN_INTERVAL) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					startSearching(s);
				}
			}.start();
		} else if (s.length() < MIN_CHARS) {
			// For example, trimming the query to "co" replaces any results with the placeholder
			// immediately.
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new SearchFragment()).commit();
		}
		// false lets SearchView keep its default behaviour of showing suggestions.
		return false;
	}
}
