/*
 * Shows the signed-in client's tickets whose events have already begun, grouped by program, in a
 * pull-to-refresh list. Each resume and each swipe calls getTickets. That asks the server when a
 * network is present, or else parses the JSON saved in internal storage under the user name. Both
 * paths end in initArray, which keeps only programs whose first ticket's event date is before now
 * and then builds a fresh adapter over them. The programs list is recreated on each load, and
 * model holds the last response so that a row tap can pass its currency, together with the chosen
 * program, to the QR screen.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.ApiErrorCodes;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.communication.common.RefreshCallback;
import com.obrevik.imp.datamodels.ticket.ClientTicketModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketParamModel;
import com.obrevik.imp.datamodels.ticket.Programs;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyPastTicketFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Screen resolution read in onCreateView; its width sets the image height of each row in the
     * adapter.
     */
    private Point size;
    /**
     * Rows for the current load: replaced with an empty list at the start of each getTickets call,
     * then filled only by initArray.
     */
    private List<Programs> programs;
    private CustomListAdapter<Programs> listAdapter;
    private ListView lvTickets;
    private String ticketJson;
    /**
     * Last response that had programs, kept so onItemClick can hand its CurrencyInfo to the QR
     * screen. It is set just before the adapter is created, so any tappable row implies it is
     * non-null.
     */
    private ClientTicketModel model;
    private Gson gson = new Gson();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView tvNoTickets;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket, container, false);
        // Applies the language chosen in the app to its resources, so strings loaded from here on
        // follow that choice.
        IMPApplication.changeLanguage(UIManager.getLanguage());
        initView(view);
        initSwipeRefresh(view);
        size = Utils.getScreenRes(getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is created only after a load that returned programs, so it can still be null
        // here.
        if (listAdapter != null) {
            listAdapter.clear();
        }
    }

    /**
     * Initializes view components.
     *
     * @param view the view which contains the components.
     */
    private void initView(View view) {
        lvTickets = (ListView) view.findViewById(R.id.list_ticket);
        tvNoTickets = (TextView) view.findViewById(R.id.tv_no_tickets);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume without setting the force-refresh flag, so returning from
        // another screen rebuilds the list.
        getTickets(false);
    }

    /**
     * Initializes refresh view component.
     *
     * @param v the view which contains the component.
     */
    private void initSwipeRefresh(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_favorites_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once; getTickets still runs and
                // falls back to the stored tickets.
                if (!ApiManager.checkNetwork()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                getTickets(true);
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
    }

    /**
     * This method sets the adapter for the ticket list.
     */
    private void setTicketListAdapter() {
        // A new adapter is built on every load, over the programs list that initArray has just
        // filled.
        listAdapter = new CustomListAdapter<Programs>(getActivity(), programs, R.layout.listitem_ticket) {
            @Override
            protected Object initViewHolder(View view) {
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.ivTicketImage = (ImageView) view.findViewById(R.id.iv_ticket_image);
                viewHolder.tvVenue = (TextView) view.findViewById(R.id.tvVenue_name);
                viewHolder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
                viewHolder.tvProgramName = (TextView) view.findViewById(R.id.tvProgramName);
                viewHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                viewHolder.tvTicketCount = (TextView) view.findViewById(R.id.tv_ticket_count);
                return viewHolder;

            }

            @Override
            protected void setupViewsInViewHolder(Object viewHolder, int position, View view) {
                Programs program = getItem(position);
                ViewHolder vh = (ViewHolder) viewHolder;
                // Image height is a fixed ratio of the screen width: a 1080 px wide screen gives
                // 1080 / 1.69 ≈ 639.05, cast to 639 px.
                vh.ivTicketImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (size.x / 1.69)));
                // An empty image path shows the bundled placeholder; otherwise the screen width
                // from ApiManager is appended to the image URL before loading.
                if (!program.ProgramInfo.Image.equals("")) {
                    PictureManager.getUIL().displayImage(program.ProgramInfo.Image + ApiManager.getScreenSizeWidth(), vh.ivTicketImage, PictureManager.getDIO());
                } else {
                    PictureManager.getUIL().displayImage("drawable://" + R.drawable.placeholder, vh.ivTicketImage, PictureManager.getDIO());
                }
                vh.tvProgramName.setText(program.ProgramInfo.ProgramName);
                vh.tvVenue.setText(program.ProgramInfo.VenueName);
                vh.tvAddress.setText(program.ProgramInfo.AuditName);
                vh.tvTicketCount.setText(Integer.toString(program.Tickets.size()));
                // Date and time come from the first ticket only, each in the device's own date and
                // time format, joined by a space. Every program is therefore expected to hold at
                // least one ticket.
                vh.tvDate.setText(DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(program.Tickets.get(0).EventDate)) + " " + DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(program.Tickets.get(0).EventDate)));
            }
        };
        lvTickets.setAdapter(listAdapter);
        lvTickets.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both objects are stored before startActivity, so they are in place when the QR screen
        // starts.
        ObjectTransferManager.putObject("ticket", parent.getItemAtPosition(position));
        ObjectTransferManager.putObject("currency", model.CurrencyInfo);
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.QR");
        startActivity(intent);
    }

    /**
     * This method gets all tickets from the server, or from internal storage when there is no network.
     *
     * @param forceRefresh boolean parameter for refresh
     */
    private void getTickets(boolean forceRefresh) {
        programs = new ArrayList<>();
        if (ApiManager.checkNetwork()) {
            IObreVikApi api = ApiManager.getObreVikApi();
            if (forceRefresh) {
                // Only a swipe sets the force-refresh flag for this call in the cache
                // configuration; resumes leave it unset.
                ApiManager.getCacheConfiguration().setForceRefresh("get_client_tickets");
            }
            // The RefreshCallback hands the swipe spinner to CallbackBase through setRefreshing.
            api.get_client_tickets(new ClientTicketParamModel(ApiManager.getToken()), new CallbackBase<ClientTicketModel>(getActivity(), getTargetFragment(), new RefreshCallback() {
                @Override
                public void setRefreshing(boolean refreshing) {
                    mSwipeRefreshLayout.setRefreshing(refreshing);
                }
            }) {
                @Override
                public void onSuccess(ClientTicketModel clientTicketModel) {
                    initArray(clientTicketModel);
                }

                @Override
                public void onFailed(int errorCode, List messages) {
                    // Only the NO_TICKETS error shows the empty label; any other error leaves the
                    // screen as it was.
                    if (errorCode == ApiErrorCodes.NO_TICKETS) {
                        tvNoTickets.setVisibility(View.VISIBLE);
                    }
                }
            });

        } else {
            // Offline path: the tickets saved under the user name are parsed as the same
            // ClientTicketModel the server returns, then go through initArray like a server
            // answer.
            ClientTicketModel clientTicketModel = gson.fromJson(Utils.readFromInternalStorage(getActivity(), ApiManager.getUserName()), ClientTicketModel.class);
            initArray(clientTicketModel);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * This method add past tickets to the programs array.
     *
     * @param clientTicketModel server response for tickets
     */
    private void initArray(ClientTicketModel clientTicketModel) {
        // A null model, or one with no programs, shows the empty label and leaves the existing
        // adapter untouched.
        if (clientTicketModel != null && clientTicketModel.Programs.size() != 0) {
            for (Programs program : clientTicketModel.Programs) {
                // A program counts as past when its first ticket's event date is before now. For
                // example, an event dated yesterday is kept, and one later today is dropped.
                if ((Utils.stringToDate(program.Tickets.get(0).EventDate).before(Calendar.getInstance().getTime()))) {
                    programs.add(program);
                }
            }
            // The label is hidden whenever the response had programs, whether or not any of them
            // passed the date filter.
            tvNoTickets.setVisibility(View.GONE);
            model = clientTicketModel;
            setTicketListAdapter();
        } else {
            tvNoTickets.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds a row's views, looked up once in initViewHolder, so that setupViewsInViewHolder can
     * fill them without searching again.
     */
    private static class ViewHolder {
        public ImageView ivTicketImage;
        public TextView tvVenue;
        public TextView tvAddress;
        public TextView tvProgramName;
        public TextView tvDate;
        public TextView tvTicketCount;
    }
}
