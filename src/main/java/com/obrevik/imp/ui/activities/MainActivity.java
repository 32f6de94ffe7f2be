/*
 * Runs the app's main tabbed screen. onCreate shows an empty placeholder layout, applies the UI
 * language and resolves any deep link in the launching intent. On first start it also requests the
 * client's tickets, which are stored as JSON, and the promotions, whose arrival decides whether a
 * promotion tab is built. initFrame builds the toolbar and sandwich menu, then the tab pager, and
 * swaps the placeholder for the tab view; it runs on every onStart and again once the promotion
 * request succeeds or fails. selectedFragmentIndex is shared state: it is read from preferences,
 * overridden by intent extras, applied to the pager and saved again in onPause.
 */
package com.obrevik.imp.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.obrevik.imp.DeepLink;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.datamodels.promotion.PromotionModel;
import com.obrevik.imp.datamodels.promotion.PromotionParamModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketParamModel;
import com.obrevik.imp.managers.AnalyticsManager;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.PrefsManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.dialog.ExitDialog;
import com.obrevik.imp.ui.fragments.BasketFragment;
import com.obrevik.imp.ui.fragments.CurrentFragment;
import com.obrevik.imp.ui.fragments.FavoritesFragment;
import com.obrevik.imp.ui.fragments.FeaturedFragment;
import com.obrevik.imp.ui.fragments.FindFragment;
import com.obrevik.imp.ui.fragments.LastMinuteFragment;
import com.obrevik.imp.ui.fragments.ProgramsFragment;
import com.obrevik.imp.ui.fragments.PromotionFragment;
import com.obrevik.imp.ui.fragments.ToplistFragment;
import com.obrevik.imp.ui.navigation.SandwichMenu;
import com.obrevik.imp.ui.navigation.SlidingTabAdapter;
import com.obrevik.imp.ui.navigation.SlidingTabLayout;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a main activity which contain main structure of android application pages
 */
public class MainActivity extends ActionBarActivity {

	public static final String TAG = "MainActivity";

	/**
	 * Preference key under which onPause stores the pager's current page and onCreate reads it
	 * back.
	 */
	public static final String SELECTED_FRAGMENT_INDEX = "MainActivitySelectedFragmentIndex";
	/**
	 * Stays null until initSlidingLayout runs, which is why onPause and onNewIntent check it
	 * before use.
	 */
	public ViewPager viewPager;
	/**
	 * Tab to show next; it takes effect when initSlidingLayout builds the pager or when
	 * onNewIntent applies it to an existing pager.
	 */
	int selectedFragmentIndex;
	private Toolbar toolbar;
	/**
	 * empty is the placeholder shown until showSlidingTab runs; view holds the toolbar and tabs
	 * and stays hidden until then.
	 */
	LinearLayout view, empty;
	/**
	 * Replaced on each initViews call and null before the first one, so onResume checks it.
	 */
	SandwichMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		empty = (LinearLayout) findViewById(R.id.empty);
		empty.setVisibility(View.VISIBLE);

		view = (LinearLayout) findViewById(R.id.view);
		view.setVisibility(View.GONE);

		//Google Analytics for tracking.
		AnalyticsManager.getTracker(AnalyticsManager.TrackerName.APP_TRACKER);
		IMPApplication.changeLanguage(UIManager.getLanguage());
		DeepLink deepLink = new DeepLink(this, this);
		deepLink.resolveDeepLink(getIntent().getData());

		//Exception handling for IMPApplication
		Exception initException = IMPApplication.getInitException();
		// A failure recorded while the application initialised stops this activity by rethrowing
		// it as a RuntimeException, after the deep link has already been handled.
		if (initException != null) {
			throw new RuntimeException(initException);
		}

		//Restore the last selected tab
		selectedFragmentIndex = PrefsManager.getInt(SELECTED_FRAGMENT_INDEX, 0);
		// The flag is cleared at once, so only this first creation sends the two requests below
		// and ignores the saved tab.
		if (IMPApplication.isFirstStart()) {
			IMPApplication.setFirstStart(false);
			selectedFragmentIndex = 0;

			//Caches the user's tickets in internal storage.
			ApiManager.getObreVikApi().get_client_tickets(new ClientTicketParamModel(ApiManager.getToken()), new CallbackBase<ClientTicketModel>(MainActivity.this, getResources().getString(R.string.dialog_loading), false) {

				@Override
				public void onSuccess(ClientTicketModel result) {
					// The whole ticket model is serialised with Gson and written together with the
					// user name and the save_ticket_exception message string.
					Utils.writeToInternalStorage(MainActivity.this.getApplicationContext(), ApiManager.getUserName(), new Gson().toJson(result), MainActivity.this.getString(R.string.save_ticket_exception));
				}
			});

			// Because the promotion tab depends on this answer, the frame is rebuilt on both
			// success and failure; onStart has usually built it already without that tab.
			ApiManager.getObreVikApi().get_promotion(new PromotionParamModel(), new CallbackBase<PromotionModel>(MainActivity.this, getResources().getString(R.string.dialog_loading), false) {

				@Override
				public void onSuccess(PromotionModel result) {
					// Any non-null Items list counts, even an empty one; the flag is only ever set
					// to true here, never cleared.
					if (result != null && result.Items != null) {
						IMPApplication.setHasPromotion(true);
					}
					MainActivity.this.initFrame();
				}

				@Override
				public void onFailed(int errorCode, List errors) {
					// Keeps the base failure handling before rebuilding the frame without a
					// promotion tab.
					super.onFailed(errorCode, errors);
					MainActivity.this.initFrame();
				}
			});
		}
		// Lets the intent extras override the restored tab; any exception is only printed, so
		// startup continues with the previous index.
		try {
			setViewPagersCurrentFragment(getIntent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Call the initial sliding view create method
	private void showSlidingTab() {
			// The pager is built before the placeholder is hidden, so the tab view never appears
			// without pages.
			initSlidingLayout();
			empty.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the menu and tabs on every start, so the tab set follows the current feature
		// flags and reopens at the index saved in onPause.
		initFrame();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onResume(){
		super.onResume();
		if (menu !=null){
			// Closes a drawer that was left open when the user navigated away.
			menu.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves page 0 when the pager was never built, for example if the activity is paused
		// before onStart.
		selectedFragmentIndex = (viewPager != null) ? viewPager.getCurrentItem() : 0;
		PrefsManager.putInt(SELECTED_FRAGMENT_INDEX, selectedFragmentIndex);
	}

	private void initFrame() {
		initViews();
		showSlidingTab();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Updates selectedFragmentIndex from the new intent first; with no pager yet, the index is
		// applied on the next build instead.
		setViewPagersCurrentFragment(intent);

		if (viewPager != null) {
			viewPager.setCurrentItem(selectedFragmentIndex);
		}

		//Rebuilds the views after a logout.
		Object outObject = ObjectTransferManager.getObject("logout");
		// The "logout" object is read as a Boolean when present; if it is absent, no logout is
		// assumed.
		boolean isLogOut = (outObject != null) ? (Boolean) outObject : false;
		if (isLogOut) {
			// Rebuilds only the toolbar and menu; the tab pager is left as it is.
			initViews();
		}
	}

	//Shows the exit dialog
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back key never closes this screen directly;
		// only the dialog can.
		new ExitDialog(MainActivity.this);
	}

	//Initializes the toolbar options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Uses the toolbar assigned in initViews; returning true keeps the menu shown.
		Utils.initOptionsMenu(this, toolbar);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
			case R.id.action_search:
				// The search item is consumed here without any action.
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	//Initial menu bar view
	private void initViews() {
		//Initialized toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		Utils.initToolbar(this, this, toolbar);

		menu = new SandwichMenu(this, this, getWindow().getDecorView().findViewById(android.R.id.content), toolbar);
		menu.getActionBarDrawerToggle().syncState();
		// The drawer always starts closed after a rebuild.
		menu.close();
	}

	//Selects the tab requested by the intent
	private void setViewPagersCurrentFragment(Intent intent) {
		// The "fragment" extra holds a tab title string resource and takes priority over
		// "ViewPagerSetFragment", which holds a position. For example, ViewPagerSetFragment=2
		// selects index 2, while 0 or a negative value leaves the current index unchanged.
		int fragment = (intent != null) ? intent.getIntExtra("fragment", -1) : -1;
		if (fragment != -1) {
			setCurrentFragment(fragment);
		} else {
			int tabPosition = (intent != null) ? intent.getIntExtra("ViewPagerSetFragment", 0) : 0;
			if (tabPosition > 0) {
				selectedFragmentIndex = tabPosition;
			}
		}
	}

	//Sets up the sliding tabs and their pager
	private void initSlidingLayout() {
		List<Fragment> slidingFragments = addSlidingFragments();
		// The adapter pairs fragments and titles by position, and the offscreen limit equals the
		// title count, so every page is kept alive once created.
		List<String> titles = Utils.filterStringArray(this, getResources().getStringArray(R.array.sliding_tabs_title));

		PagerAdapter adapter = new SlidingTabAdapter(getFragmentManager(), slidingFragments, titles);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);
		// false jumps to the stored tab without a scroll animation.
		viewPager.setCurrentItem(selectedFragmentIndex, false);
		viewPager.setOffscreenPageLimit(titles.size());

		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayout);
		slidingTabLayout.setViewPager(viewPager);
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_primary));
	}

	//Builds the tab fragments that are enabled, in the order of the tab titles
	private List<Fragment> addSlidingFragments() {
		List<Fragment> slidingFragmentsList = new ArrayList<Fragment>();
		List<String> titles = Utils.filterStringArray(this, getResources().getStringArray(R.array.sliding_tabs_title));
		// Fragments are added in title order; a title whose feature flag is off adds no fragment.
		// Favorites and basket have no flag and are added whenever their title is present.
		for (int index = 0; index < titles.size(); index++) {
			if (IMPApplication.hasPromotion() && titles.get(index).equals(getResources().getString(R.string.sliding_tab_promotion))) {
				slidingFragmentsList.add(Fragment.instantiate(this, PromotionFragment.class.getName()));
			}

			if (IMPApplication.isFeaturedAllowed() && titles.get(index).equals(getResources().getString(R.string.sliding_tab_featured))) {
				slidingFragmentsList.add(Fragment.instantiate(this, FeaturedFragment.class.getName()));
			}

			if (IMPApplication.isActualAllowed() && titles.get(index).equals(getResources().getString(R.string.sliding_tab_actual))) {
				slidingFragmentsList.add(Fragment.instantiate(this, CurrentFragment.class.getName()));
			}

			if (IMPApplication.isLastMinuteAllowed() && titles.get(index).equals(getResources().getString(R.string.sliding_tab_last_minute))) {
				slidingFragmentsList.add(Fragment.instantiate(this, LastMinuteFragment.class.getName()));
			}

			if (IMPApplication.isMainEventAllowed() && titles.get(index).equals(getResources().getString(R.string.sliding_tab_programs))) {
				slidingFragmentsList.add(Fragment.instantiate(this, ProgramsFragment.class.getName()));
			}

			if (IMPApplication.isToplistAllowed() && titles.get(index).equals(getResources().getString(R.string.sliding_tab_toplist))) {
				slidingFragmentsList.add(Fragment.instantiate(this, ToplistFragment.class.getName()));
			}

			if (titles.get(index).equals(getResources().getString(R.string.sliding_tab_favorites))) {
				slidingFragmentsList.add(Fragment.instantiate(this, FavoritesFragment.class.getName()));
			}

			if (IMPApplication.isFindAllowed() && titles.get(index).equals(getResources().getString(R.string.sliding_tab_find))) {
				slidingFragmentsList.add(Fragment.instantiate(this, FindFragment.class.getName()));
			}
			if (titles.get(index).equals(getResources().getString(R.string.sliding_tab_basket))) {
				slidingFragmentsList.add(Fragment.instantiate(this, BasketFragment.class.getName()));
			}
		}

		return slidingFragmentsList;
	}

	//Selects the tab whose title matches the given string resource
	private void setCurrentFragment(int fragmentTitle) {
		List<String> titles = Utils.filterStringArray(this, getResources().getStringArray(R.array.sliding_tabs_title));
		for (int index = 0; index < titles.size(); index++) {
			// Positions count within the filtered title list; the first match wins, and when
			// nothing matches the index is left unchanged.
			if (titles.get(index).equals(getString(fragmentTitle))) {
				selectedFragmentIndex = index;
				break;
			}
		}
	}
}
