/*
 * Lists upcoming events from the API ten at a time, starting from the current date, and opens the
 * program screen for a tapped row. getEvents appends each returned page to eventList, and the
 * adapter built in initList renders that same list, so the list object must stay the same for the
 * whole life of the view. Scrolling to the end bumps page and asks for the next page, gated by
 * previousItemCount. Pull to refresh empties the list and resets both counters before requesting
 * page one again.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.event.EventContainerModel;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.event.EventParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProgramsFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private CustomListAdapter listAdapter;
	private List<EventModel> eventList = new ArrayList<EventModel>();
	private IObreVikApi api = ApiManager.getObreVikApi();
	private ListView listView;
	private int page = 1;
	/**
	 * Used both as the page size sent to the API and as the step by which previousItemCount grows.
	 */
	private static final int perPage = 10;
	/**
	 * Item count the list must reach before the next page may load. It grows by perPage with each
	 * request, so repeated scroll events cannot start a second request for a page that is still
	 * loading.
	 */
	int previousItemCount = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.fragment_programs, container, false);

		IMPApplication.changeLanguage(UIManager.getLanguage());

		listView = (ListView) view.findViewById(R.id.find_list);
		
		initSwipeRefresh(view);
		
		// The request is started before initList creates listAdapter, so its callback depends on
		// the adapter existing by the time the response arrives.
		getEvents();
		initList();

		return view;

	}

	private void getEvents() {
		// Sends four empty filter lists and three flags, then a start time of today at midnight,
		// an empty string, the page size and the current page number.
		api.get_event_list(new EventParamModel(new ArrayList(),
				new ArrayList(), new ArrayList(),
				new ArrayList(), true, false, false,
				Utils.getCurrentDateInString() + " 00:00:00", "", perPage, page),
				new CallbackBase<EventContainerModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading), true) {

					@Override
					public void onSuccess(EventContainerModel eventContainerModel) {

						// Skips the update once the fragment is no longer attached to its
						// activity, so a late response does not touch a discarded list.
						if (ProgramsFragment.this.isAdded()) {
							// Appends rather than replaces, which is what lets later pages extend
							// the list under the rows already shown.
							eventList.addAll(eventContainerModel.Events);
							listAdapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onPostExecute() throws Exception {
						super.onPostExecute();
						// A pull to refresh waits for this request too.
						mSwipeRefreshLayout.setRefreshing(false);
					}

				});
	}

	private void initList() {

		// The adapter keeps eventList itself, so later addAll and clear calls on that list appear
		// after notifyDataSetChanged without building a new adapter.
		if (eventList != null && getActivity() != null) {
			listAdapter = new CustomListAdapter<EventModel>(getActivity(),
					eventList, R.layout.listitem_all_in) {

				@Override
				protected Object initViewHolder(View view) {

					// Looks up the row's views once, so recycled rows can be refilled without
					// searching the layout again.
					ViewHolder viewHolder = new ViewHolder();

					viewHolder.ivGradient = (FixedRatioImageView) view
							.findViewById(R.id.ivGradient);

					viewHolder.ivImage = (FixedRatioImageView) view
							.findViewById(R.id.ivListItemImage);

					viewHolder.tvTitle = (TextView) view
							.findViewById(R.id.tvListItemTitle);

					viewHolder.tvSubtitle = (TextView)

					view.findViewById(R.id.tvListItemSubtitle);

					// The image and the gradient overlay get the same target ratio so the gradient
					// covers the picture exactly.
					viewHolder.ivImage
							.setTargetRatio(Constants.pictureRatio);

					viewHolder.ivGradient
							.setTargetRatio(Constants.pictureRatio);

					return viewHolder;

				}

				@Override
				protected void setupViewsInViewHolder(Object viewHolder, int position, View view) {

					EventModel eventModel = eventList.get(position);

					String title = eventModel.ProgramName;
					String subtitle = eventModel.VenueName;
					String imageUrl = eventModel.Image;

					// Falls back from Image to ImagePath. When both are null or empty the URL
					// becomes null, and the screen width is appended only to a real URL, so the
					// loader gets null instead of a string made of the width alone.
					if (imageUrl == null || imageUrl.equals("")) {

						imageUrl = eventModel.ImagePath;
					}

					if (imageUrl == null || imageUrl.equals("")) {

						imageUrl = null;
					}

					ViewHolder vh = (ViewHolder) viewHolder;

					ImageHelper.setGradientOnDrawable(vh.ivGradient,
							getActivity());

					vh.tvTitle.setText(title);
					vh.tvSubtitle.setText(subtitle);

					PictureManager
							.getUIL()
							.displayImage(
									imageUrl == null ? null : imageUrl + ApiManager.getScreenSizeWidth(),
									vh.ivImage,
									PictureManager.getDIO());

				}

			};
		}

		listAdapter.notifyDataSetChanged();
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The clicked position indexes eventList directly. The program screen receives the event's
		// NetProgram_Id under the key "programId".
		EventModel eventModel = eventList.get(position);
		
		Intent intentCustomActionBar = UIManager
				.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");

		intentCustomActionBar.putExtra("programId", eventModel.NetProgram_Id);

		startActivity(intentCustomActionBar);

	}

	private static class ViewHolder {

		public FixedRatioImageView ivGradient;
		public FixedRatioImageView ivImage;
		public TextView tvTitle;
		public TextView tvSubtitle;
	}
	
	private void initSwipeRefresh(final View v) {
		mSwipeRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.fragment_findlist_swipe_refresh_layout);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Without a network the spinner is stopped at once, but the list is still
						// cleared and a request is still made.
						if(!ApiManager.checkNetwork()) mSwipeRefreshLayout.setRefreshing(false);
						// The list starts over from the first page; onSuccess appends.
						eventList.clear();
						listAdapter.notifyDataSetChanged();
						page = 1;
						// Resetting to perPage re-arms the scroll check for the first page: with
						// 10 rows loaded, previousItemCount 10 equals totalItemCount 10.
						previousItemCount = perPage;
						getEvents();
					}
				});
		
		mSwipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Load the next page once the end of the list is reached
		if(previousItemCount == totalItemCount && totalItemCount == firstVisibleItem+visibleItemCount) {		
			// Example: the first page fills 10 rows, and when rows 0 to 9 are all visible, page
			// becomes 2 and previousItemCount 20. Nothing more loads until the list holds 20 rows.
			// A page shorter than perPage leaves the count below previousItemCount, so loading
			// stops there.
			page++;			
			getEvents();		
			previousItemCount += perPage;
		}		
	}

}
