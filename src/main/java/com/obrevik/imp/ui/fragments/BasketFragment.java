/*
 * Shows the user's shopping basket as an expandable list, with one group per event and its tickets
 * as children, along with the total price, a purchase countdown and a buy button. onResume picks
 * one of three states from BasketManager. With no basket id it shows the empty text; with the
 * transaction flag set it queries the payment status; otherwise it fetches the basket. A basket
 * reply rebuilds dataSource and the adapter, restarts BasketManager's countdown and wires the buy
 * button. Remove icons send ticket ids to the server and then reload the basket. BasketManager
 * reports remaining seconds through secondRemaining and the end of time through stopping.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.communication.common.RefreshCallback;
import com.obrevik.imp.datamodels.purchase.BasketArrayModel;
import com.obrevik.imp.datamodels.purchase.DeleteBasketItemModel;
import com.obrevik.imp.datamodels.purchase.DeleteBasketItemParamModel;
import com.obrevik.imp.datamodels.purchase.GetBasketModel;
import com.obrevik.imp.datamodels.purchase.GetBasketParamModel;
import com.obrevik.imp.datamodels.ticket.BasketTicket;
import com.obrevik.imp.datamodels.transaction.GetTransactionInProgressParamModel;
import com.obrevik.imp.datamodels.transaction.TransactionInProgressModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.list.ExpListAdapter;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BasketFragment extends Fragment implements BasketManager.TimeRemaining, BasketManager.TimeStop, ExpandableListView.OnGroupClickListener
{
	private ExpandableListView     lvBasket;
	private TextView               tvPrice;
	private TextView               tvEmptyBasket;
	private TextView               tvCountDowner;
	private TextView               tvCountDownerInfo;
	private TextView               tvTransactionInProgress;
	private SwipeRefreshLayout     swipeRefreshLayout;
	private Button                 btBuyTickets;

    /**
     * Latest basket from a successful get_basket reply. The buy button and event removal both read
     * it, so it stays null until the first success.
     */
    private GetBasketModel basketModel;
    private ExpListAdapter<BasketArrayModel, BasketTicket> expListAdapter;

	/**
	 * Maps each event group to its ticket list and feeds the adapter. getTicketFromModel clears
	 * and refills it on every basket reply, and onDestroy clears it again.
	 */
	private final Map<BasketArrayModel, List<BasketTicket>> dataSource = new HashMap<>();

    private IObreVikApi api = ApiManager.getObreVikApi();

    /**
     * Ids waiting to be deleted. Remove clicks append to it, and it is emptied only in the
     * delete_basket_item callbacks while the fragment is added. Each request sends the whole list,
     * so ids from an earlier click that has no reply yet go out again.
     */
    private ArrayList<Integer> ticketIdList = new ArrayList<>();

	/**
	 * Handles broadcasts with the action registered in onCreateView. It clears the in-progress
	 * flag first, so that when a basket id exists the following onResume takes the get-basket
	 * branch instead of querying the transaction again.
	 */
	protected BroadcastReceiver transactionReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			BasketManager.setIsTransactionInProgress(false);
			onResume();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_basket, container,
				false);
		// Applies the language stored in UIManager before initViews reads string resources such as
		// the button text.
		IMPApplication.changeLanguage(UIManager.getLanguage());
		initViews(rootView);
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// whole fragment instance, including while it is paused.
		getActivity().registerReceiver(transactionReceiver, new IntentFilter("hu.obrevik.imp.ui"));
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
        // The three branches show exactly one of the empty text, the list or the in-progress text,
        // and each starts the matching request.
        if(BasketManager.getBasketId() != null){
            if(BasketManager.isTransactionInProgress()){
                getTransaction();
                tvEmptyBasket.setVisibility(View.GONE);
                lvBasket.setVisibility(View.GONE);
                tvTransactionInProgress.setVisibility(View.VISIBLE);
            }
            else{
                getBasket();
                tvEmptyBasket.setVisibility(View.GONE);
                lvBasket.setVisibility(View.VISIBLE);
                tvTransactionInProgress.setVisibility(View.GONE);
            }
        }
        else{
            tvEmptyBasket.setVisibility(View.VISIBLE);
            lvBasket.setVisibility(View.GONE);
            tvTransactionInProgress.setVisibility(View.GONE);
        }

		// Registers this instance as the countdown listener on every resume, so BasketManager's
		// ticks and its stop event reach the basket fragment that resumed last.
		BasketManager.timeElapse = this;
		BasketManager.timeStop = this;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		getActivity().unregisterReceiver(transactionReceiver);
        dataSource.clear();
	}

	private void initViews(View view)
	{
		lvBasket = (ExpandableListView) view.findViewById(R.id.lvBasket);
		initSwipeRefresh(view);
		tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		btBuyTickets = (Button) view.findViewById(R.id.btBuyTickets);
		tvCountDowner = (TextView) view.findViewById(R.id.tvCountDowner);
		btBuyTickets.setText(getResources().getString(R.string.next));
		tvCountDownerInfo = (TextView) view.findViewById(R.id.tvCountDownerInfo);
		tvTransactionInProgress = (TextView) view.findViewById(R.id.tv_transaction_in_progress);
		tvEmptyBasket = (TextView) view.findViewById(R.id.empty);
		// Hidden at first; onResume and getTransaction decide whether it shows.
		tvTransactionInProgress.setVisibility(View.GONE);
	}

	private void initSwipeRefresh(View v)
	{
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_basket_swipe_refresh_layout);

		swipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Without a network the spinner is stopped at once, but both requests below are
				// still issued.
				if (!ApiManager.checkNetwork()){
					swipeRefreshLayout.setRefreshing(false);
				}
				// Queries the payment status and then re-runs onResume. onResume issues its own
				// transaction or basket request, so a single pull can start two transaction
				// queries.
				getTransaction();
				onResume();
			}
		});
	}

	/**
	 * Order matters: dataSource must be refilled before the adapter is built from it. A null model
	 * leaves dataSource empty, so the list shows no groups.
	 */
	private void setBasketListAdapter(GetBasketModel getBasketModel)
	{
		getTicketFromModel(getBasketModel);
		setExpListAdapter();
	}

	private void setExpListAdapter()
	{
		// A new adapter is created on each call instead of updating the old one.
		if (dataSource != null || dataSource.size() > 0){
			expListAdapter = new ExpListAdapter<BasketArrayModel, BasketTicket>(getActivity(), dataSource, R.layout.listgroup_basket, R.layout.listchild_basket){
				@Override
				protected Object initGroupViewHolder(View view)
				{
					// Group and Child are inner classes of ViewHolder, so an outer ViewHolder
					// instance is needed to create them.
					ViewHolder.Group viewHolderGroup = new ViewHolder().new Group();
					viewHolderGroup.tvGroupTitle = (TextView) view.findViewById(R.id.tvBasketGroupTitle);
					viewHolderGroup.tvGroupVenue = (TextView) view.findViewById(R.id.tvBasketGroupVenue);
					viewHolderGroup.tvGroupDate = (TextView) view.findViewById(R.id.tvBasketGroupDate);
					viewHolderGroup.ivGroupRemove = (ImageView) view.findViewById(R.id.ivBasketGroupRemove);
					// Tints the remove icon with the primary color; the child row below does the
					// same.
					viewHolderGroup.ivGroupRemove.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.remove_from_list),
							getResources().getColor(R.color.color_primary)));
					return viewHolderGroup;
				}

				@Override
				protected Object initChildViewHolder(View view)
				{
					ViewHolder.Child viewHolderChild = new ViewHolder().new Child();
					viewHolderChild.tvChildSector = (TextView) view.findViewById(R.id.tvBasketChildSector);
					viewHolderChild.tvChildRowSeat = (TextView) view.findViewById(R.id.tvBasketChildRowSeat);
					viewHolderChild.tvChildPrice = (TextView) view.findViewById(R.id.tvBasketChildPrice);
					viewHolderChild.tvChildFee = (TextView) view.findViewById(R.id.tvBasketChildFee);
					viewHolderChild.ivChildRemove = (ImageView) view.findViewById(R.id.ivBasketChildRemove);
					viewHolderChild.ivChildRemove.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.remove_from_list),
							getResources().getColor(R.color.color_primary)));
					return viewHolderChild;
				}

				@Override
				protected void setupGroupViewsInViewHolder(Object viewHolder,
														   BasketArrayModel group)
				{
					if (group != null){
						// Venue and date are taken from the first ticket of the event
						((ViewHolder.Group) viewHolder).tvGroupTitle.setText(group.name);
						((ViewHolder.Group) viewHolder).tvGroupVenue.setText(group.tickets.values().toArray(new BasketTicket[group.tickets.values().toArray().length])[0].venuename);
						((ViewHolder.Group) viewHolder).tvGroupDate.setText(DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(group.tickets.values().toArray(new BasketTicket[group.tickets.values().toArray().length])[0].eventdate)) +
																			" " +
																			DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(group.tickets.values().toArray(new BasketTicket[group.tickets.values().toArray().length])[0].eventdate)));
						// Binds the group's remove icon to the event's key, which
						// clickRemoveButton expands into all of that event's ticket keys.
						clickRemoveButton(((ViewHolder.Group) viewHolder).ivGroupRemove, group.basketItemId, "event");
					}
				}

				// Fills sector, row and seat, price and fee from format string resources; price
				// and fee both use the same currency string.
				@Override
				protected void setupChildViewsInViewHolder(Object viewHolder,
														   BasketTicket child, int pos)
				{
					((ViewHolder.Child) viewHolder).tvChildSector.setText(child.sectorname);

					// Seat "0" means the ticket has no assigned seat
					if (!child.seatname.equals("0"))
						((ViewHolder.Child) viewHolder).tvChildRowSeat.setText(String.format(getResources().getString(R.string.seat), child.rowname, child.seatname));
					else
						((ViewHolder.Child) viewHolder).tvChildRowSeat.setText("");

					((ViewHolder.Child) viewHolder).tvChildPrice.setText(String.format(getResources().getString(R.string.price),
							child.price_num, getResources().getString(R.string.currency)));

					((ViewHolder.Child) viewHolder).tvChildFee.setText(String.format(getResources().getString(R.string.fee),
							child.service_charge_num, getResources().getString(R.string.currency)));

					// The remove icon carries the ticket's own key from the basket map, which
					// getTicketFromModel set.
					clickRemoveButton(((ViewHolder.Child) viewHolder).ivChildRemove, child.basketItemId, "ticket");
				}

				@Override
				public boolean isChildSelectable(int arg0, int arg1)
				{
					// Child rows never take clicks, so removal works only through the icon
					// listener.
					return false;
				}
			};
			lvBasket.setAdapter(expListAdapter);
			lvBasket.setOnGroupClickListener(this);
			// Runs after setAdapter because expandGroup works on the adapter's groups.
			expandAllGroup();
		}
	}

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Opens the program screen for the tapped event and passes the event's basketItemId as a
        // string extra named programId.
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
        intent.putExtra("programId", Integer.toString(expListAdapter.getGroup(groupPosition).basketItemId));
        startActivity(intent);
        // Returning false leaves the click unconsumed, so the list also toggles the group; the
        // collapse listener set in expandAllGroup opens it again.
        return false;
    }

    private void expandAllGroup()
	{
		// Uses one index per dataSource entry, from 0 to size - 1.
		for (int i = 0; i < dataSource.size(); i++)
			lvBasket.expandGroup(i);

		// No indicator is shown, since groups cannot stay collapsed.
		lvBasket.setGroupIndicator(null);

		// Groups are kept expanded: any collapse is immediately undone
		lvBasket.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
		{
			@Override
			public void onGroupCollapse(int groupPosition)
			{
				lvBasket.expandGroup(groupPosition);
			}
		});
	}

	/**
	 * Flattens the server's nested maps. Their keys are the basket item ids, which are copied into
	 * each model so the remove icons can send them. Example: basket_array {5: event with tickets
	 * {11, 12}} gives a group with basketItemId 5 and children with basketItemId 11 and 12.
	 */
	private void getTicketFromModel(GetBasketModel getBasketModel)
	{
        List<BasketTicket> tickets;

		dataSource.clear();
        if(getBasketModel != null){
            // keySet().toArray() is rebuilt on each pass, and index i walks the keys in the map's
            // iteration order.
            for (int i = 0; i < getBasketModel.basket_array.keySet().size(); i++){
                Integer basketItemId = (Integer) getBasketModel.basket_array.keySet().toArray()[i];
                BasketArrayModel basketArrayModel = getBasketModel.basket_array.get(basketItemId);

                basketArrayModel.basketItemId = basketItemId;

                tickets = new ArrayList<>();

                for (int j = 0; j < basketArrayModel.tickets.keySet().size(); j++){
                    Integer basketTicketItemId = (Integer) basketArrayModel.tickets.keySet().toArray()[j];
                    BasketTicket ticket = basketArrayModel.tickets.get(basketTicketItemId);

                    ticket.basketItemId = basketTicketItemId;

                    tickets.add(ticket);
                }

                dataSource.put(basketArrayModel, tickets);
            }
        }
	}

	/**
	 * Only replaces the button's click listener. getBasket calls this after each successful load,
	 * and its failure path removes the listener again.
	 */
	private void buyTickets()
	{
		btBuyTickets.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hands the total and the whole basket model to the payment screen, through
				// BasketManager and the "basket" slot of ObjectTransferManager.
				BasketManager.setBasketSum(basketModel.price_total_sum);
				ObjectTransferManager.putObject("basket", basketModel);
				Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PAY");
				startActivity(intent);
			}
		});
	}

    /**
     * Type "ticket" queues one ticket key. Type "event" finds the event by key in basketModel and
     * queues every ticket key under it. Example: event 5 with tickets 11 and 12 adds 11 and 12 and
     * sends them in one request.
     */
    private void clickRemoveButton(ImageView ivDeleteButton, final int basketItemId, final String type)
    {
        ivDeleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(type.equals("ticket")){
                    ticketIdList.add(basketItemId);
                    deleteBasketItem(ticketIdList);
                }
                else if(type.equals("event")){
                    // Removing an event removes every ticket that belongs to it
                    for(int i = 0; i < basketModel.basket_array.size(); i++){
                        Integer basketEventId = (Integer)basketModel.basket_array.keySet().toArray()[i];
                        // Compares an Integer with an int, so the value is unboxed and the numbers
                        // are compared, not the references.
                        if(basketEventId == basketItemId){
                            BasketArrayModel basketArrayModel = basketModel.basket_array.get(basketItemId);
                            for(int j = 0; j < basketModel.basket_array.get(basketEventId).tickets.size(); j++){
                                Integer basketTicketItemId = (Integer)basketArrayModel.tickets.keySet().toArray()[j];
                                ticketIdList.add(basketTicketItemId);
                            }
                        }
                    }
                    deleteBasketItem(ticketIdList);
                }
            }
        });
    }

    /**
     * Sends the basket id and the id list. On success the list is emptied and the basket reloaded
     * so the view reflects the deletion; on failure the list is emptied and the base class handles
     * the error. Both steps are skipped once the fragment is detached.
     */
    private void deleteBasketItem(ArrayList basketItemIds)
    {
        api.delete_basket_item(new DeleteBasketItemParamModel(BasketManager.getBasketId(), basketItemIds),
            new CallbackBase<DeleteBasketItemModel>(getActivity(), new RefreshCallback() {
                @Override
                public void setRefreshing(boolean bool) {
                    swipeRefreshLayout.setRefreshing(bool);
                }
            }) {
                @Override
                public void onFailed(int status, List messages)
                {
                    if (isAdded()){
                        ticketIdList.clear();
                        super.onFailed(status, messages);
                    }
                }

                @Override
                public void onSuccess(DeleteBasketItemModel model)
                {
                    if (isAdded()){
                        ticketIdList.clear();
                        getBasket();
                    }
                }

            }
        );
    }

	private void getBasket()
	{
        if (isAdded()){
            // Skipped when detached, since building the callback needs getActivity.
            api.get_basket(new GetBasketParamModel(BasketManager.getBasketId(), true, null, null),
                new CallbackBase<GetBasketModel>(getActivity(), getTargetFragment(), new RefreshCallback()
                {
                    @Override
                    public void setRefreshing(boolean bool) {
                        swipeRefreshLayout.setRefreshing(bool);
                    }
                })
                {
                    @Override
                    public void onFailed(int status, List messages)
                    {
                        super.onFailed(status, messages);
                        if (isAdded()){
                            // Failure resets the screen to an empty basket: the countdown stops,
                            // the buy click is removed, the price returns to the default, the
                            // button turns divider-colored and the list is emptied.
                            if(BasketManager.getTimer() != null)
                                BasketManager.stopCountdown();

                            tvEmptyBasket.setVisibility(View.VISIBLE);
                            btBuyTickets.setOnClickListener(null);
                            tvPrice.setText(getResources().getString(R.string.default_price));
                            btBuyTickets.setBackgroundColor(getResources().getColor(R.color.divider_color));
                            setBasketListAdapter(null);
                        }
                    }

                    @Override
                    public void onSuccess(GetBasketModel model)
                    {
                        if (isAdded()){
                            // Cancels a running timer before startCountdown, so only one countdown
                            // runs from the new basket_time.
                            if(BasketManager.getTimer() != null)
                                BasketManager.getTimer().cancel();

                            tvEmptyBasket.setVisibility(View.GONE);
                            tvCountDowner.setVisibility(View.VISIBLE);
                            tvCountDownerInfo.setVisibility(View.VISIBLE);
                            BasketManager.startCountdown(model.basket_time);
                            // Stored before buyTickets and before any removal click, so those
                            // handlers read this reply.
                            basketModel = model;
                            tvPrice.setText(String.valueOf(model.price_total_sum));
                            btBuyTickets.setBackgroundColor(getResources().getColor(R.color.color_primary));
                            setBasketListAdapter(model);
                            buyTickets();
                        }
                    }
                }
            );
        }
	}

    /**
     * Asks whether a payment for the basket is running. A null Status changes nothing.
     */
    public void getTransaction(){
        api.get_transaction_in_progress(new GetTransactionInProgressParamModel(BasketManager.getBasketId(), false),
            new CallbackBase<TransactionInProgressModel>(getActivity(), getTargetFragment(), new RefreshCallback(){
                @Override
                public void setRefreshing(boolean bool) {
                    swipeRefreshLayout.setRefreshing(bool);
                }
            }) {
                @Override
                public void onSuccess(TransactionInProgressModel transactionInProgressModel)
                {
                    if (transactionInProgressModel.Status != null){
                        // Status 1 means a payment is still being processed
                        if (Integer.parseInt(transactionInProgressModel.Status) == 1){
                            BasketManager.setIsTransactionInProgress(true);
                            tvEmptyBasket.setVisibility(View.GONE);
                            lvBasket.setVisibility(View.GONE);
                            tvTransactionInProgress.setVisibility(View.VISIBLE);
                        }
                        else{
                            BasketManager.setIsTransactionInProgress(false);
                            onResume();
                        }
                    }
                }
            }
        );
    }

	/**
	 * val is the number of seconds left, split into minutes and remaining seconds. For 125
	 * seconds, minute is 2 and sec is 125 - 120 = 5. Both views are checked for null because ticks
	 * can arrive before onCreateView, and isAdded guards getResources.
	 */
	@Override
	public void secondRemaining(Long val)
	{
		if (tvCountDowner != null)
            if (tvCountDownerInfo != null){
                long minute = TimeUnit.SECONDS.toMinutes(val);
                long sec = TimeUnit.SECONDS.toSeconds(val) - TimeUnit.MINUTES.toSeconds(minute);
                if (isAdded())
                    tvCountDowner.setText(String.format(getResources().getString(R.string.basket_time_nmbr), minute, sec));
        }
	}

	/**
	 * Called when the basket time runs out. It hides the countdown and reloads the basket, whose
	 * reply either restarts the countdown or shows the empty state.
	 */
	@Override
	public void stopping()
	{
		tvCountDowner.setVisibility(View.GONE);
		tvCountDownerInfo.setVisibility(View.GONE);
        getBasket();
	}

	/**
	 * The adapter hooks return holders as plain Object, and the setup methods cast them back.
	 */
	private static class ViewHolder
	{
		public class Group extends ViewHolder
		{
			public TextView  tvGroupTitle;
			public TextView  tvGroupVenue;
			public TextView  tvGroupDate;
			public ImageView ivGroupRemove;
		}

		public class Child extends ViewHolder
		{
			public TextView  tvChildSector;
			public TextView  tvChildRowSeat;
			public TextView  tvChildPrice;
			public TextView  tvChildFee;
			public ImageView ivChildRemove;
		}
	}
}
