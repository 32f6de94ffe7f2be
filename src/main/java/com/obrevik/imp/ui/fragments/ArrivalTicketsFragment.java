/*
 * Lets the user choose how many tickets of each price category to buy for one event, then sends
 * that choice to the basket. On view creation it reads the event from ObjectTransferManager,
 * requests the event's sector prices and builds one list row per price, each with minus and plus
 * buttons. Those buttons update state the whole screen shares: the per-row quantities, the running
 * sum and the total ticket count. The add-to-cart listener reads that state to build the basket
 * request. The listener is installed once a plus click leaves at least one ticket chosen, and is
 * removed when a minus click brings the total back to zero.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.ApiErrorCodes;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.program.ProgramEventModel;
import com.obrevik.imp.datamodels.program.ProgramModel;
import com.obrevik.imp.datamodels.purchase.PricesModel;
import com.obrevik.imp.datamodels.purchase.SectorPricesModel;
import com.obrevik.imp.datamodels.purchase.SectorPricesParamModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketParamModel;
import com.obrevik.imp.datamodels.ticket.TicketArray;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArrivalTicketsFragment extends Fragment {

    private final static String TAG = ArrivalTicketsFragment.class.getSimpleName();
    private int netEventId;
    private String programName;
    private String venueName;
    private String eventDate;
    private int venueId;
    private int programId;
    /**
     * Running total of the chosen tickets' prices, in the same units as PricesModel.Price. Only
     * the plus and minus handlers change it.
     */
    private int sum = 0;
    /**
     * Number of tickets chosen across all rows. It is compared with lastAvailableTicket and
     * decides whether add-to-cart is active.
     */
    private int ticketNumber = 0;
    /**
     * Upper bound for ticketNumber, taken from whichever event model getModel finds.
     */
    private int lastAvailableTicket;
    /**
     * Chosen count per row, indexed like sectorPricesModelList. It stays null until prices arrive
     * and are non-empty.
     */
    private int[] quantities;

    private List<PricesModel> sectorPricesModelList;
    private List<TicketArray> ticketList;
    private CustomListAdapter adapter;

    private TextView tvProgramName, tvVenueName, tvEventTime, tvSum;
    private ListView lvTicketChooser;
    private Button btAddToCart;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_arrival_tickets_chooser, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        // When no usable event data is found, the screen is left through a back press and the
        // views are never set up, though the inflated view is still returned.
        if (!getModel()) {
            getActivity().onBackPressed();
        } else {
            initViews(rootView);
            setViews();
        }
        return rootView;
    }

    /**
     * Tries two sources in turn. The first is a ProgramModel under "programData" paired with a
     * ProgramEventModel under "programGetEvent". Otherwise the object under "programGetEvent" is
     * read as an EventModel, whose ids and ticket limit are strings. Returns false as soon as a
     * required object is missing.
     */
    private boolean getModel() {
        ProgramModel programModel = (ProgramModel) ObjectTransferManager.getTypedObject("programData");
        if (programModel != null) {
            ProgramEventModel programEventModel=(ProgramEventModel)ObjectTransferManager.getTypedObject("programGetEvent");
            if(programEventModel!=null){
                netEventId = programEventModel.NetEvent_Id;
                programName = programModel.Name;
                venueName = programModel.VenueName;
                venueId=programModel.Venue_Id;
                programId = programModel.NetProgram_Id;
                // Formats the date and the time separately with the device's locale formats, then
                // joins them with one space.
                eventDate = DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(programEventModel.EventDate)) + " " +
                        DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(programEventModel.EventDate));
                lastAvailableTicket=programEventModel.LastAvailableTickets;
            }else{
                return false;
            }

        } else {

            EventModel eventModel = (EventModel) ObjectTransferManager.getTypedObject("programGetEvent");
            if (eventModel != null) {
                // Integer.parseInt throws NumberFormatException when a field is not a plain
                // integer, so bad data here fails view creation instead of returning false.
                netEventId = Integer.parseInt(eventModel.NetEvent_Id);
                programName = eventModel.ProgramName;
                venueName = eventModel.VenueName;
                venueId=Integer.parseInt(eventModel.Venue_Id);
                programId = Integer.parseInt(eventModel.NetProgram_Id);
                eventDate = DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(eventModel.EventDate)) + " " +
                        DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(eventModel.EventDate));
                lastAvailableTicket=Integer.parseInt(eventModel.LastAvailableTickets);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * The button starts in the divider colour and without a click listener, so tapping it does
     * nothing until a ticket is chosen.
     */
    private void initViews(View rootView) {
        lvTicketChooser = (ListView) rootView.findViewById(R.id.lvArrivalTickets);
        tvProgramName = (TextView) rootView.findViewById(R.id.tvBasketGroupTitle);
        tvVenueName = (TextView) rootView.findViewById(R.id.tvBasketGroupVenue);
        tvEventTime = (TextView) rootView.findViewById(R.id.tvBasketGroupDate);
        tvSum = (TextView) rootView.findViewById(R.id.tvPrice);
        btAddToCart = (Button) rootView.findViewById(R.id.btBuyTickets);
        btAddToCart.setText(R.string.add_to_cart);
        btAddToCart.setBackgroundColor(getResources().getColor(R.color.divider_color));
        LinearLayout llRemove = (LinearLayout) rootView.findViewById(R.id.llremove);
        llRemove.setVisibility(View.GONE);
    }

    /**
     * The header texts are filled only when the price response arrives, so they stay as laid out
     * until then.
     */
    private void setViews() {
        IObreVikApi api = ApiManager.getObreVikApi();
        SectorPricesParamModel sectorPricesParamModel = new SectorPricesParamModel(netEventId);
        api.get_sector_prices(sectorPricesParamModel, new CallbackBase<SectorPricesModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading), true) {

            @Override
            public void onSuccess(SectorPricesModel sectorPricesModel) {
                // The answer may come after the screen is gone.
                if (!isAdded()) {
                    return;
                }
                // Replaces any earlier list; the rows and quantities are rebuilt from it in
                // setTicketListView.
                sectorPricesModelList = sectorPricesModel.Prices;
                setTicketListView();
                tvProgramName.setText(programName);
                tvVenueName.setText(venueName);
                tvEventTime.setText(eventDate);
            }
        });

    }

    /**
     * With a null or empty price list no adapter is set, quantities stays null and the list shows
     * no rows.
     */
    private void setTicketListView(){
        if(sectorPricesModelList!=null&&sectorPricesModelList.size()>0) {
            adapter = new CustomListAdapter<PricesModel>(getActivity(), sectorPricesModelList, R.layout.listitem_arrival_tickets) {
                @Override
                protected Object initViewHolder(View all) {
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.tvName = (TextView) all.findViewById(R.id.tvArrivalName);
                    viewHolder.tvPrice = (TextView) all.findViewById(R.id.tvArrivalPrice);
                    viewHolder.ivMinus = (ImageView) all.findViewById(R.id.ivArrivalMinus);
                    viewHolder.ivPlus = (ImageView) all.findViewById(R.id.ivArrivalPlus);
                    viewHolder.tvCounter = (TextView) all.findViewById(R.id.tvArrivalCounter);
                    return viewHolder;
                }

                @Override
                protected void setupViewsInViewHolder(Object holder, final int position, View view) {
                    // The same position indexes both the price list and quantities, so the two
                    // must keep the same order and length.
                    final PricesModel pricesModel = sectorPricesModelList.get(position);
                    final ViewHolder vh = (ViewHolder) holder;
                    vh.ivMinus.setImageDrawable(ImageHelper.setColorOnDrawable(ArrivalTicketsFragment.this.getResources().getDrawable(R.drawable.minus_remove), ArrivalTicketsFragment.this.getResources().getColor(R.color.font_color)));
                    vh.ivPlus.setImageDrawable(ImageHelper.setColorOnDrawable(ArrivalTicketsFragment.this.getResources().getDrawable(R.drawable.plus_add), ArrivalTicketsFragment.this.getResources().getColor(R.color.font_color)));
                    vh.tvName.setText(pricesModel.Name);
                    final int price = pricesModel.Price;
                    vh.tvPrice.setText(String.format(ArrivalTicketsFragment.this.getResources().getString(R.string.price), price, ArrivalTicketsFragment.this.getResources().getString(R.string.currency)));
                    // A recycled row shows this row's count, not the one it showed before.
                    vh.tvCounter.setText(String.valueOf(quantities[position]));

                    // Listeners are set again on every bind, so a recycled row's buttons act on
                    // its current position and price rather than the one it showed before.
                    setMinusButton(vh, price, position);
                    setPlusButton(vh, price,position);
                }
            };
            lvTicketChooser.setAdapter(adapter);
            quantities = new int[adapter.getCount()];
        }
    }

    /**
     * Reads the current count from the row's counter text rather than from quantities. At zero
     * nothing changes. For example, a row at 2 with price 150 and sum 300 goes to 1, the sum to
     * 150, and ticketNumber drops by one.
     */
    private void setMinusButton(final ViewHolder vh, final int price, final int position) {
        vh.ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int counter = Integer.parseInt(vh.tvCounter.getText().toString());
                if (counter > 0) {
                    counter--;
                    vh.tvCounter.setText(String.valueOf(counter));
                    sum = sum - price;
                    tvSum.setText(String.format(getResources().getString(R.string.price), sum, getResources().getString(R.string.currency)));
                    quantities[position] = counter;
                    --ticketNumber;
                }
                // Nothing selected any more: disable the add-to-cart button
                if (ticketNumber == 0) {
                    btAddToCart.setBackgroundColor(getResources().getColor(R.color.divider_color));
                    btAddToCart.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Like the minus handler, it starts from the counter text. For example, price 200 and sum 150
     * give a sum of 350, and the row's count and ticketNumber each rise by one.
     */
    private void setPlusButton(final ViewHolder vh, final int price, final int position) {
        vh.ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int counter = Integer.parseInt(vh.tvCounter.getText().toString());
                // The limit is checked against the tickets chosen in all rows. With
                // lastAvailableTicket 4 and 4 tickets chosen, the toast shows and nothing changes.
                if (ticketNumber + 1 <= lastAvailableTicket) {
                    counter++;
                    vh.tvCounter.setText(String.valueOf(counter));
                    sum = sum + price;
                    tvSum.setText(String.format(getResources().getString(R.string.price), sum, getResources().getString(R.string.currency)));
                    quantities[position] = counter;
                    ++ticketNumber;
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_ticket), Toast.LENGTH_LONG).show();
                }
                // This also runs after the limit toast, whenever tickets are already chosen. Each
                // such click installs a fresh add-to-cart listener in place of the last one.
                if (ticketNumber > 0) {
                    btAddToCart.setBackgroundColor(getResources().getColor(R.color.color_primary));
                    addToCart();
                }
            }
        });
    }

    /**
     * Installs the add-to-cart listener. On click it builds one TicketArray per row with a
     * positive quantity, in row order. For example, quantities {2, 0, 1} give two entries, for
     * rows 0 and 1. No request is sent when there are no rows or quantities is null or empty.
     */
    private void addToCart() {
        btAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new list is built on each click, so only the current counts are sent.
                ticketList = new ArrayList<>();
                int ticketArraySize = adapter.getCount();
                if (ticketArraySize > 0 && quantities != null && quantities.length > 0) {
                    for (int i = 0; i < ticketArraySize; i++) {
                        if (quantities[i] > 0) {
                            PricesModel pricesModel=sectorPricesModelList.get(i);
                            TicketArray tickets = new TicketArray();
                            tickets.price=pricesModel.Price;
                            tickets.sector_id=pricesModel.Sector_Id;
                            tickets.pricecat_id=pricesModel.PriceCat_Id;
                            tickets.quantity = quantities[i];
                            ticketList.add(tickets);
                        }
                    }
                    IObreVikApi api = ApiManager.getObreVikApi();
                    // Uses the basket id held by BasketManager together with the venue, program
                    // and event ids that getModel stored.
                    TicketToBasketParamModel ticketToBasketParamModel = new TicketToBasketParamModel(BasketManager.getBasketId(), venueId, programId, netEventId, ticketList);
                    api.add_ticket_to_basket(ticketToBasketParamModel, new CallbackBase<TicketToBasketModel>(ArrivalTicketsFragment.this.getActivity(), ArrivalTicketsFragment.this.getTargetFragment(), ArrivalTicketsFragment.this.getResources().getString(R.string.dialog_adding), true) {

                        @Override
                        public void onSuccess(TicketToBasketModel ticketToBasketModel) {
                            // The returned basket id is stored before the isAdded check, so it is
                            // kept even if the screen has already gone.
                            BasketManager.setBasketId(ticketToBasketModel.basket_id);
                            if (!isAdded()) {
                                return;
                            }
                            // When the basket id is unchanged, the main activity is brought to the
                            // front on the basket tab. When the server reports a changed id, a
                            // lost-basket error is shown and the screen stays.
                            if (!ticketToBasketModel.basket_id_changed) {
                                Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("fragment", R.string.sliding_tab_basket);
                                ArrivalTicketsFragment.this.startActivity(intent);
                            } else {
                                UIManager.showErrorMessage(ArrivalTicketsFragment.this.getActivity(), ApiErrorCodes.LOST_BASKET, Collections.singletonList(ArrivalTicketsFragment.this.getString(R.string.E1003)));
                            }
                        }
                    });
                }
            }
        });
    }




    /**
     * Holds the row views found once in initViewHolder, so later binds reuse them instead of
     * searching the row again.
     */
    private static class ViewHolder {
        public TextView tvName;
        public TextView tvPrice;
        public ImageView ivMinus;
        public ImageView ivPlus;
        public TextView tvCounter;
    }
}
