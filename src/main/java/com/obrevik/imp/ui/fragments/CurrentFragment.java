package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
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
import com.obrevik.imp.communication.common.RefreshCallback;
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

/**
 * This Fragment show Program's current list, filtered by dates, to show present and next program's list.
 * it's used a ListView to show it, with explained CustomListAdapter items.
 */
public class CurrentFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    ListView listView;
    // The events shown in the list; the listAdapter is built on it.
    private List<EventModel> eventList = new ArrayList<>();
    // PER PAGE
    private static final int perPage = 10;
    // SWIPE REFRESHING #####
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CustomListAdapter listAdapter;
    // This's ApiManager's interface connection.
    IObreVikApi api = ApiManager.getObreVikApi();
    /**
     * The page number starts at 1 and is sent with each request. onScroll increments it before
     * asking for the next page.
     */
    private int page = 1;
    /**
     * This is the item count the list should reach once the pages requested so far have loaded,
     * and it keeps the same page from being requested twice. Example: the first 10 events arrive,
     * so totalItemCount is 10, which equals 10. When the bottom row shows, page 2 is requested and
     * this becomes 20. Nothing more is requested until the list holds 20 items. A page shorter
     * than perPage never reaches the expected count, so paging stops there.
     */
    int previousItemCount = perPage;

    /**
     * Creates the layout to be shown, sets up the swipe refresh, requests the events
     * and builds the list, then returns this layout.
     *
     * @param inflater           The System service used to an instantiate UI elements, that's called passed by Android API.
     * @param container          View to bind of Fragment used in some way and by the System; called passed by Android API..
     * @param savedInstanceState The Bundle state created passed by Android API.
     * @return Returns the view created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_programs, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        IMPApplication.changeLanguage(UIManager.getLanguage());

        listView = (ListView) view.findViewById(R.id.find_list);
        // This must run before getEventList, because the request's RefreshCallback drives
        // mSwipeRefreshLayout.
        initSwipeRefresh(view);
        // Results are appended later to eventList, which is the list the adapter created below is
        // built on.
        getEventList();
        createView();
        return view;
    }

    /**
     * Makes an intent to go to the selected program. Before going, it saves the program's id
     * in the intent's extras. The intent is got from the UIManager, and sent to startActivity().
     *
     * @param parent   Not used, a variable needed to be passed by Android API.
     * @param view     The clicked item's View, not used.
     * @param position The int position of the list which has been selected, to get the current Program's id.
     * @param id       Needed to be passed by Android API.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventModel eventModel = eventList.get(position);
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
        intent.putExtra("programId", eventModel.NetProgram_Id);
        startActivity(intent);
    }

    /**
     * Only called when onCreateView has finished its execution.
     * Create a ViewHolder's list adapter; it's a function to create the views.
     * To get the image url (String) to show the item views.
     * In which are created a ViewHolder, with its objects like image and two text views.
     * After it's set up in a ViewHolder, and them this element is sent to create the listAdapter.
     */
    private void createView() {
        // The adapter is only built while the fragment is attached to an activity.
        if (eventList != null && getActivity() != null) {
            listAdapter = new CustomListAdapter<EventModel>(getActivity(), eventList, R.layout.listitem_all_in) {

                @Override
                protected Object initViewHolder(View view) {
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.ivGradient = (FixedRatioImageView) view.findViewById(R.id.ivGradient);
                    viewHolder.ivImage = (FixedRatioImageView) view.findViewById(R.id.ivListItemImage);
                    // Both images get the same target ratio, so the gradient matches the picture's
                    // area.
                    viewHolder.ivImage.setTargetRatio(Constants.pictureRatio);
                    viewHolder.ivGradient.setTargetRatio(Constants.pictureRatio);
                    viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvListItemTitle);
                    viewHolder.tvSubtitle = (TextView) view.findViewById(R.id.tvListItemSubtitle);
                    return viewHolder;
                }

                @Override
                protected void setupViewsInViewHolder(Object viewHolder, int position, View view) {
                    EventModel eventModel = CurrentFragment.this.eventList.get(position);

                    String title = eventModel.ProgramName;
                    // The date and the time come from the same EventDate, each formatted with the
                    // device's date and time settings, joined by a space.
                    String subtitle = DateFormat.getDateFormat(CurrentFragment.this.getActivity()).format(Utils.stringToDate(eventModel.EventDate)) + " " + DateFormat.getTimeFormat(CurrentFragment.this.getActivity()).format(Utils.stringToDate(eventModel.EventDate));
                    // Image is preferred and ImagePath is the fallback. An empty string counts as
                    // missing in both checks.
                    String url = eventModel.Image;
                    if (url == null || url.equals("")) {
                        url = eventModel.ImagePath;
                    }

                    if (url == null || url.equals("")) {
                        url = null;
                    }

                    ViewHolder holder = (ViewHolder) viewHolder;
                    ImageHelper.setGradientOnDrawable(holder.ivGradient, CurrentFragment.this.getActivity());
                    holder.tvTitle.setText(title);
                    holder.tvSubtitle.setText(subtitle);

                    PictureManager.getUIL().displayImage(url == null ? null : url + ApiManager.getScreenSizeWidth(), holder.ivImage, PictureManager.getDIO());
                }
            };
        }

        listAdapter.notifyDataSetChanged();
        // And it's added these UIL listAdapter to the listViews.
        listView.setAdapter(listAdapter);
        // Set listener to selecting an item in the list to pass the Activity.
        listView.setOnItemClickListener(this);
        // The scroll listener registered here drives paging through onScroll.
        listView.setOnScrollListener(this);
    }

    private static class ViewHolder {
        public FixedRatioImageView ivGradient;
        public FixedRatioImageView ivImage;
        public TextView tvTitle;
        public TextView tvSubtitle;
    }

    /**
     * API Method, getEventList.
     * It uses the ApiManager's ObreVikApi connection, to use the get_event_list() with the needed parameters.
     * This parameters are sent wrapped into a EventParamModel, that's sent to get_event_list() .
     * Other parameter sent is an implemented Callback, which have the response needed functions,
     * one for success results done the Event Data Model, and the other functionality is just to refresh the SwipeRefresh layout.
     */
    private void getEventList() {
        // The window runs from midnight today, so events earlier today still appear, to
        // getDaysForActual days ahead. perPage and page select the slice.
        api.get_event_list(new EventParamModel(null,
                        null,
                        null,
                        null,
                        false,
                        false,
                        false,
                        Utils.getCurrentDateInString() + " 00:00:00",
                        Utils.getDateAfterDaysInString(IMPApplication.getDaysForActual()),
                        perPage,
                        page),
                new CallbackBase<EventContainerModel>(getActivity(), getTargetFragment(),
                        new RefreshCallback() {
                            @Override
                            public void setRefreshing(boolean refreshing) {
                                CurrentFragment.this.mSwipeRefreshLayout.setRefreshing(refreshing);
                            }
                        }) {
                    @Override
                    public void onSuccess(EventContainerModel eventContainerModel) {
                        // Events are appended, never replaced, so the pages accumulate in order.
                        CurrentFragment.this.eventList.addAll(eventContainerModel.Events);
                        CurrentFragment.this.listAdapter.notifyDataSetChanged();
                    }
                });
    }


    /**
     * Setup the SwipeRefreshResquest. Uses the findViewById() to set the layout.
     * After, it's set up the refresh listener to make a refresh request, to getEventList().
     * Finaly, it's set up a color scheme
     *
     * @param v The View needed to set up the SwipeRefreshLayout.
     */
    private void initSwipeRefresh(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_findlist_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!ApiManager.checkNetwork()) {
                    // Without a network the spinner is stopped at once.
                    CurrentFragment.this.mSwipeRefreshLayout.setRefreshing(false);
                }
                // The list starts over from the first page; onSuccess appends.
                CurrentFragment.this.eventList.clear();
                CurrentFragment.this.listAdapter.notifyDataSetChanged();
                page = 1;
                previousItemCount = perPage;
                CurrentFragment.this.getEventList();
            }
        });


        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Is the bottom item visible & not loading more already? Load the next page.
        if (previousItemCount == totalItemCount && (totalItemCount == firstVisibleItem + visibleItemCount)) {
            page++;
            getEventList();
            previousItemCount += perPage;

        }
    }
}
