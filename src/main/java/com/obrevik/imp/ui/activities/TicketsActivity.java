package com.obrevik.imp.ui.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.obrevik.imp.R;
import com.obrevik.imp.ui.fragments.MyFutureTicketsFragment;
import com.obrevik.imp.ui.fragments.MyPastTicketFragment;
import com.obrevik.imp.ui.navigation.SandwichMenu;
import com.obrevik.imp.ui.navigation.SlidingTabAdapter;
import com.obrevik.imp.ui.navigation.SlidingTabLayout;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's upcoming and past tickets in sliding tabs.
 */
public class TicketsActivity extends ActionBarActivity {
	Toolbar toolbar;
	SandwichMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the find layout, so the pager and tab ids carry the Find suffix.
		setContentView(R.layout.activity_find);
		initView();
		Utils.redirectToFragment(this, savedInstanceState, new MyFutureTicketsFragment());
		initSlidingLayout();
	}


	@Override
	public void onBackPressed() {
		if (this.getFragmentManager().getBackStackEntryCount() >= 1) {
			this.getFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	 // Sets up the shared toolbar options menu
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 Utils.initOptionsMenu(this, toolbar);
		 return super.onCreateOptionsMenu(menu);
	 }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 // Handle action bar item clicks here. The action bar will
		 // automatically handle clicks on the Home/Up button, so long
		 // as you specify a parent activity in AndroidManifest.xml.
		 int id = item.getItemId();
		 // The settings item is consumed without any action.
		 if (id == R.id.action_settings) {
			 return true;
		 }
		 return super.onOptionsItemSelected(item);
	 }

	 /*Sets up the toolbar and the sandwich menu*/
	 private void initView() {
		 toolbar = (Toolbar) findViewById(R.id.toolbar);
		 Utils.initToolbar(this, this, toolbar);

		 menu = new SandwichMenu(this, this, getWindow().getDecorView()
			   .findViewById(android.R.id.content), toolbar);

		 menu.getActionBarDrawerToggle().syncState();
	 }

	/*Sets up the sliding tabs and their pager*/
	private void initSlidingLayout() {
		List<Fragment> slidingFragments = addSlidingFragments();
		List<String> titles = Utils.filterStringArray(this, getResources().getStringArray(R.array.sliding_tabs_title_tickets));
		PagerAdapter adapter = new  SlidingTabAdapter(getFragmentManager(), slidingFragments, titles);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerFind);
		viewPager.setAdapter(adapter);

		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayoutFind);
		slidingTabLayout.setViewPager(viewPager);
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_primary));
	}


	/*Builds the upcoming and past ticket tabs*/
	private List<Fragment> addSlidingFragments() {
		// Order must match sliding_tabs_title_tickets: upcoming tickets first, then past ones.
		List<Fragment> slidingFragmentsList = new ArrayList<>();
		slidingFragmentsList.add(Fragment.instantiate(this, MyFutureTicketsFragment.class.getName()));
		slidingFragmentsList.add(Fragment.instantiate(this, MyPastTicketFragment.class.getName()));
		return slidingFragmentsList;
	}
}
