/*
 * Loads the ranking of top events from the ObreVikApi and shows it as a numbered list with
 * pull-to-refresh; tapping a row opens that event's program screen. onCreateView sets up the
 * SwipeRefreshLayout and starts a request without forcing a refresh, while a swipe starts one that
 * does. On success, the returned Items replace topList and a new adapter is built and attached.
 * Both the adapter and onListItemClick read topList by position, and the adapter's data is cleared
 * when the view is destroyed.
 */
package com.obrevik.imp.ui.fragments;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.communication.common.RefreshCallback;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.event.EventParamModel;
import com.obrevik.imp.datamodels.event.ToplistContainerModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment lists the top events.
 */
public class ToplistFragment extends ListFragment {
    /**
     * Empty until the first successful response, after which each response replaces the field
     * rather than changing the list in place.
     */
    private List<EventModel> topList = new ArrayList<>();
    private CustomListAdapter<EventModel> listAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The API client is fetched once, when the fragment object is constructed.
     */
    private IObreVikApi api = ApiManager.getObreVikApi();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_toplist, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        // Must run before getToplist, because that request's RefreshCallback uses
        // mSwipeRefreshLayout.
        initSwipeRefresh(v);
        // The first load passes false, so the request is not marked for a forced refresh.
        getToplist(false);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before any response arrived, when no adapter had
        // been built.
        if (listAdapter != null)
            listAdapter.clear();
    }

    /**
     * This method starts a new activity depending on what model is clicked in the list.
     * @param l ListView
     * @param v View
     * @param position int
     * @param id long
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position indexes topList directly, which is the list the current adapter was built from.
        EventModel eventModel = topList.get(position);

        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
        intent.putExtra("programId", eventModel.NetProgram_Id);
        startActivity(intent);
    }

    /**
     * Initializes the swipe to refresh layout.
     */
    private void initSwipeRefresh(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_toplist_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once, yet getToplist(true) still
                // runs.
                if (!ApiManager.checkNetwork()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                getToplist(true);
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
    }

    /**
     * This method calls the service to get the top list.
     *
     * @param forceRefresh is used to force the refresh for this service call.
     */
    private void getToplist(boolean forceRefresh) {
        // Marks "get_toplist" in the cache configuration before the call, so the flag is already
        // set when the request goes out.
        if (forceRefresh)
            ApiManager.getCacheConfiguration().setForceRefresh("get_toplist");
        // CallbackBase gets the activity, the target fragment and a RefreshCallback that passes
        // its refreshing state on to the swipe layout.
        api.get_toplist(new EventParamModel(), new CallbackBase<ToplistContainerModel>(getActivity(), getTargetFragment(), new RefreshCallback() {
            @Override
            public void setRefreshing(final boolean isRefreshing) {
                mSwipeRefreshLayout.setRefreshing(isRefreshing);
            }
        }) {
            @Override
            public void onSuccess(ToplistContainerModel toplistContainerModel) {
                // A response can arrive after the fragment is detached; returning stops
                // getActivity and setListAdapter from running without a host.
                if (!isAdded()) {
                    return;
                }

                // When Items is null, the list shown and its adapter stay.
                if (toplistContainerModel.Items != null) {
                    // topList is assigned before the adapter is built, because
                    // setupViewsInViewHolder and onListItemClick both read this field.
                    topList = toplistContainerModel.Items;
                    setToplistAdapter();
                }
            }
        });
    }

    /**
     * Method to set the top list adapter.
     */
    private void setToplistAdapter() {
        // Every successful load creates a new adapter instead of updating the old one.
        listAdapter = new CustomListAdapter<EventModel>(getActivity(), topList, R.layout.listitem_all_in) {
            @Override
            protected Object initViewHolder(View view) {
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.ivImage = (FixedRatioImageView) view.findViewById(R.id.ivListItemImage);
                viewHolder.ivGradient = (FixedRatioImageView) view.findViewById(R.id.ivGradient);
                viewHolder.ivImage.setTargetRatio(Constants.pictureRatio);
                viewHolder.ivGradient.setTargetRatio(Constants.pictureRatio);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvListItemTitle);
                viewHolder.tvSubtitle = (TextView) view.findViewById(R.id.tvListItemSubtitle);
                viewHolder.tvToplistNumber = (TextView) view.findViewById(R.id.tvToplistNumber);
                viewHolder.rlToplistCounter = (RelativeLayout) view.findViewById(R.id.rlToplistCounter);
                return viewHolder;
            }

            @Override
            protected void setupViewsInViewHolder(Object viewHolder, int position, View view) {
                EventModel eventModel = topList.get(position);
                ViewHolder vh = (ViewHolder) viewHolder;
                PictureManager.getUIL().displayImage(eventModel.Image + ApiManager.getScreenSizeWidth(), vh.ivImage, PictureManager.getDIO());
                ImageHelper.setGradientOnDrawable(vh.ivGradient, getActivity());
                vh.tvTitle.setText(eventModel.Name);
                vh.tvSubtitle.setText(eventModel.VenueName);
                // Ranks are 1-based: position 0 shows "1", position 9 shows "10".
                vh.tvToplistNumber.setText(Integer.toString(position + 1));
                // Makes the rank badge visible on every top-list row; nothing here hides it again.
                vh.rlToplistCounter.setVisibility(View.VISIBLE);
            }
        };

        setListAdapter(listAdapter);
    }

    /**
     * The view holder for the top list adapter.
     */
    private static class ViewHolder {
        /**
         * Filled once per row view in initViewHolder; rlToplistCounter holds the badge and
         * tvToplistNumber its rank text.
         */
        public FixedRatioImageView ivGradient;
        public RelativeLayout rlToplistCounter;
        public TextView tvToplistNumber;
        public FixedRatioImageView ivImage;
        public TextView tvTitle;
        public TextView tvSubtitle;
    }
}
