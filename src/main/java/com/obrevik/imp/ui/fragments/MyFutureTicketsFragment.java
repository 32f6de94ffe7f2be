/*
 * Lists the user's ticketed programs whose first ticket is still ahead, and keeps a stored copy
 * for use without a network. Each onResume and each pull to refresh calls getTickets, which starts
 * a new programs list. With a network it asks the server; without one it reads the JSON stored
 * under the user name in internal storage. Both paths end in initArray, which filters by date,
 * keeps the whole answer for its currency info and builds a new adapter over programs. A
 * successful server answer also overwrites the stored copy, and tapping a row hands the program
 * and currency to the QR screen through ObjectTransferManager.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

public class MyFutureTicketsFragment extends Fragment implements AdapterView.OnItemClickListener{

    private ListView lvTickets;
    private TextView tvNoTickets;

    /**
     * Replaced by a new list on every load; the adapter is built over this exact instance after
     * filtering.
     */
    private List<Programs> programs;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private CustomListAdapter<Programs> listAdapter;

    /**
     * Last answer passed to initArray, kept so onItemClick can send its CurrencyInfo.
     */
    private ClientTicketModel model;

    /**
     * Screen resolution from onCreateView; each row's image height is derived from its width.
     */
    private Point size;

    private String ticketJson;

    private Gson gson = new Gson();

    private static class ViewHolder {
        public ImageView ivTicketImage;
        public TextView tvVenue;
        public TextView tvAddress;
        public TextView tvProgramName;
        public TextView tvDate;
        public TextView tvTicketCount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket, container, false);

        IMPApplication.changeLanguage(UIManager.getLanguage());

        initView(view);

        initSwipeRefresh(view);

        size = Utils.getScreenRes(getActivity());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter exists only after a load has reached initArray with tickets, so it can still
        // be null here.
        if(listAdapter != null){
            listAdapter.clear();
        }
    }

    private void initView(View v) {
        lvTickets = (ListView) v.findViewById(R.id.list_ticket);
        tvNoTickets = (TextView) v.findViewById(R.id.tv_no_tickets);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not only when the view is created, and does not force a
        // refresh.
        getTickets(false);
    }

    private void initSwipeRefresh(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_favorites_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!ApiManager.checkNetwork()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // true marks get_client_tickets for a forced refresh in the cache configuration
                // before the call.
                getTickets(true);
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
    }

    private void setTicketListAdapter() {
        listAdapter = new CustomListAdapter<Programs>(getActivity(), programs, R.layout.listitem_ticket) {
            @Override
            protected Object initViewHolder(View v) {
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.ivTicketImage = (ImageView) v.findViewById(R.id.iv_ticket_image);
                viewHolder.tvVenue = (TextView)v.findViewById(R.id.tvVenue_name);
                viewHolder.tvAddress = (TextView)v.findViewById(R.id.tvAddress);
                viewHolder.tvProgramName = (TextView)v.findViewById(R.id.tvProgramName);
                viewHolder.tvDate = (TextView)v.findViewById(R.id.tvDate);
                viewHolder.tvTicketCount = (TextView)v.findViewById(R.id.tv_ticket_count);
                return viewHolder;
            }

            @Override
            protected void setupViewsInViewHolder(Object viewHolder, int position, View convertView) {
                // Reads the row's program through the adapter.
                Programs program = getItem(position);
                ViewHolder vh = (ViewHolder)viewHolder;
                // The height is the screen width divided by 1.69, truncated: 1080 px wide gives
                // (int) 639.05 = 639 px.
                vh.ivTicketImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (size.x / 1.69)));
                if(!program.ProgramInfo.Image.equals(""))
                    PictureManager.getUIL().displayImage(program.ProgramInfo.Image + ApiManager.getScreenSizeWidth(), vh.ivTicketImage, PictureManager.getDIO());
                else
                    PictureManager.getUIL().displayImage("drawable://" + R.drawable.placeholder, vh.ivTicketImage, PictureManager.getDIO());
                vh.tvProgramName.setText(program.ProgramInfo.ProgramName);
                vh.tvVenue.setText(program.ProgramInfo.VenueName);
                vh.tvAddress.setText(program.ProgramInfo.AuditName);
                // Shows how many tickets the program holds.
                vh.tvTicketCount.setText(Integer.toString(program.Tickets.size()));

                java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(MyFutureTicketsFragment.this.getActivity());
                java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(MyFutureTicketsFragment.this.getActivity());

                // The date shown is that of ticket 0, the same ticket initArray uses for its date
                // check.
                vh.tvDate.setText(df.format(Utils.stringToDate(program.Tickets.get(0).EventDate)) + " " + tf.format(Utils.stringToDate(program.Tickets.get(0).EventDate)));
            }
        };
        lvTickets.setAdapter(listAdapter);
        lvTickets.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The program and currency go through ObjectTransferManager rather than intent extras;
        // initArray sets model before it builds the adapter, so model is set for any row that can
        // be tapped.
        ObjectTransferManager.putObject("ticket", parent.getItemAtPosition(position));
        ObjectTransferManager.putObject("currency", model.CurrencyInfo);
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.QR");
        startActivity(intent);
    }

    private void getTickets(boolean forceRefresh) {
        // Reset before either path, so a load never mixes with the rows of the previous one.
        programs = new ArrayList<Programs>();
        if(ApiManager.checkNetwork()){
            getTicketsApiCall(forceRefresh);
        } else {
            // Without a network, the last JSON stored for this user is parsed; initArray treats a
            // null result like an empty one.
            ClientTicketModel clientTicketModel = gson.fromJson(Utils.readFromInternalStorage(getActivity(), ApiManager.getUserName()), ClientTicketModel.class);
            initArray(clientTicketModel);
            // No callback runs on this path, so the spinner is stopped here.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void getTicketsApiCall(boolean forceRefresh){
        IObreVikApi api = ApiManager.getObreVikApi();
        if(forceRefresh){
            // Only the tickets call is marked for a forced refresh.
            ApiManager.getCacheConfiguration().setForceRefresh("get_client_tickets");
        }
        api.get_client_tickets(new ClientTicketParamModel(ApiManager.getToken()), new CallbackBase<ClientTicketModel>(getActivity(), getTargetFragment(), new RefreshCallback() {
            @Override
            public void setRefreshing(boolean refreshing) {
                mSwipeRefreshLayout.setRefreshing(refreshing);
            }
        }) {
            @Override
            public void onSuccess(ClientTicketModel clientTicketModel) {
                initArray(clientTicketModel);
                // Overwrites the stored copy that the offline path reads back under the same user
                // name.
                Utils.writeToInternalStorage(MyFutureTicketsFragment.this.getActivity(), ApiManager.getUserName(), gson.toJson(clientTicketModel), MyFutureTicketsFragment.this.getResources().getString(R.string.save_ticket_exception));
            }
            @Override
            public void onFailed(int errorCode, List params) {
                // Only NO_TICKETS shows the empty message; other error codes leave the screen
                // unchanged.
                if (errorCode == ApiErrorCodes.NO_TICKETS) {
                    tvNoTickets.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initArray(ClientTicketModel clientTicketModel){
        // A null answer or one with no programs shows the empty message and leaves the adapter as
        // it was.
        if (clientTicketModel != null && clientTicketModel.Programs.size() != 0) {

            // Keep only programs whose first ticket is still in the future
            for (Programs program : clientTicketModel.Programs) {
                // Only ticket 0 of each program is compared with the time of the check; a program
                // with no tickets would make get(0) throw.
                if (Utils.stringToDate(program.Tickets.get(0).EventDate).after(Calendar.getInstance().getTime())) {
                    programs.add(program);
                }
            }

            // The message is hidden whenever the unfiltered answer had programs: 3 programs that
            // are all past give an empty list and no message.
            tvNoTickets.setVisibility(View.GONE);
            model = clientTicketModel;
            // A new adapter is built on every load, replacing the one from the previous load.
            setTicketListAdapter();
        } else {
            tvNoTickets.setVisibility(View.VISIBLE);
        }
    }
}
