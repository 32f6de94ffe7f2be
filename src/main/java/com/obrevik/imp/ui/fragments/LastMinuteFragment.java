/*
 * Shows today's events as a paged list that loads another page when the user scrolls to the
 * bottom, and opens a program screen when a row is tapped. onCreateView wires the pull-to-refresh
 * layout, sends the first request and then binds an adapter over eventList. Each response is
 * appended to that same list and the adapter is notified, so the list and the adapter share one
 * backing list. page and previousItemCount hold the paging state: onScroll advances both, and a
 * pull to refresh resets both and empties the list.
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

public class LastMinuteFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Page size sent with every request, and the step by which previousItemCount grows after each
     * page request.
     */
    private static final int perPage = 10;

    ListView listView;

    private List<EventModel> eventList = new ArrayList<EventModel>();
    private CustomListAdapter listAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Fetched once when the fragment is constructed; every page request goes through it.
     */
    IObreVikApi api = ApiManager.getObreVikApi();
    /**
     * Item count expected once every requested page has arrived. Paging stops after a page returns
     * fewer than perPage items, because totalItemCount then never equals this value. For example,
     * a first page of 10 gives 10 == 10 at the bottom, so page 2 is requested and this becomes 20.
     */
    int previousItemCount = perPage;

    /**
     * Starts at 1, as the server counts its pages, and increases with each page; a pull to refresh
     * starts it over. It is sent as the page number with each request.
     */
    private int page = 1;

    /**
     * Holds the four views of a row so each bind reuses them instead of looking them up again.
     */
    private static class ViewHolder {
        public FixedRatioImageView ivGradient;
        public FixedRatioImageView ivImage;
        public TextView tvTitle;
        public TextView tvSubtitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_programs, container, false);

        IMPApplication.changeLanguage(UIManager.getLanguage());

        listView = (ListView) view.findViewById(R.id.find_list);

        initSwipeRefresh(view);

        // The request goes out before createView builds the adapter, and onSuccess notifies
        // listAdapter, so the adapter has to exist by the time a response is handled.
        getEventList();

        createView();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes eventList directly, because that list backs the adapter.
        EventModel eventModel = eventList.get(position);

        // The target screen is chosen by the action string, and the program is identified only by
        // the "programId" extra.
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
        intent.putExtra("programId", eventModel.NetProgram_Id);
        startActivity(intent);
    }

    private void createView() {
        // getActivity() is null once the fragment is detached, and then no new adapter is built.
        if (eventList != null && getActivity() != null) {
            // The adapter is given eventList itself, so pages appended in onSuccess appear after
            // notifyDataSetChanged.
            listAdapter = new CustomListAdapter<EventModel>(getActivity(), eventList, R.layout.listitem_all_in) {

                @Override
                protected Object initViewHolder(View v) {
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.ivGradient = (FixedRatioImageView) v.findViewById(R.id.ivGradient);
                    viewHolder.ivImage = (FixedRatioImageView) v.findViewById(R.id.ivListItemImage);
                    viewHolder.ivImage.setTargetRatio(Constants.pictureRatio);
                    // The picture and the gradient get the same target ratio, so both are sized
                    // alike.
                    viewHolder.ivGradient.setTargetRatio(Constants.pictureRatio);
                    viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvListItemTitle);
                    viewHolder.tvSubtitle = (TextView) v.findViewById(R.id.tvListItemSubtitle);
                    return viewHolder;
                }

                @Override
                protected void setupViewsInViewHolder(Object viewHolder, int position, View convertView) {
                    EventModel model = eventList.get(position);
                    String title = model.ProgramName;

                    // Android's DateFormat follows the device locale for the date and its 12 or 24
                    // hour setting for the time.
                    java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(LastMinuteFragment.this.getActivity());
                    java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(LastMinuteFragment.this.getActivity());

                    // EventDate is parsed twice, once for the date part and once for the time
                    // part, joined by a space.
                    String subtitle = df.format(Utils.stringToDate(model.EventDate)) + " " + tf.format(Utils.stringToDate(model.EventDate));
                    String url = model.Image;

                    // Image is used first and ImagePath second; if both are null or empty, url
                    // ends up null.
                    if (url == null || url.equals("")) {
                        url = model.ImagePath;
                    }
                    if (url == null || url.equals("")) {
                        url = null;
                    }

                    ViewHolder vh = (ViewHolder) viewHolder;

                    ImageHelper.setGradientOnDrawable(vh.ivGradient, LastMinuteFragment.this.getActivity());
                    vh.tvTitle.setText(title);
                    vh.tvSubtitle.setText(subtitle);
                    // A non-null url gets the screen width appended before loading; a null url is
                    // handed to the loader as null.
                    PictureManager.getUIL().displayImage(url == null ? null : url + ApiManager.getScreenSizeWidth(), vh.ivImage, PictureManager.getDIO());
                }
            };
        }
        listAdapter.notifyDataSetChanged();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    private void getEventList() {
        // Requests perPage events at the current page, limited to the current day from 00:00:00 to
        // 23:59:59.
        api.get_event_list(new EventParamModel(null, null, null, null, false, true, false, Utils.getCurrentDateInString() + " 00:00:00", Utils.getCurrentDateInString() + " 23:59:59", perPage, page), new CallbackBase<EventContainerModel>(getActivity(), getTargetFragment(), new RefreshCallback() {
            @Override
            public void setRefreshing(boolean refreshing) {
                // The base callback drives the spinner through this hook.
                mSwipeRefreshLayout.setRefreshing(refreshing);
            }
        }) {
            @Override
            public void onSuccess(EventContainerModel eventContainerModel) {
                // Appends rather than replaces, so pages pile up in request order until a refresh
                // clears them.
                eventList.addAll(eventContainerModel.Events);
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initSwipeRefresh(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_findlist_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once, yet the list is still cleared
                // and a request still sent.
                if (!ApiManager.checkNetwork()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // The list starts over from the first page; onSuccess appends.
                eventList.clear();
                // Notifying right after the clear stops the adapter from showing rows that are
                // gone from its list.
                listAdapter.notifyDataSetChanged();
                page = 1;
                previousItemCount = perPage;
                getEventList();
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once the end of the currently loaded items is reached
        if (previousItemCount == totalItemCount && totalItemCount == (firstVisibleItem + visibleItemCount)) {
            // Example: with 10 rows loaded, first visible 5 and 5 visible, 5 + 5 = 10 equals both
            // totalItemCount and previousItemCount, so page 2 is requested.
            page++;
            getEventList();
            // Raised at once, so scroll events that arrive while the page is loading no longer
            // match totalItemCount and send no duplicate request.
            previousItemCount = previousItemCount + perPage;
        }
    }
}
