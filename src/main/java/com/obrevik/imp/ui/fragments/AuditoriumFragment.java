/*
 * Shows the seating map for one event and lets the user put seats into the basket, or take them
 * out, through server requests that carry BasketManager's basket id. On creation it reads the
 * chosen event from ObjectTransferManager, fills the header and starts a chain of requests: free
 * tickets, then the audit layout, then both the basket and the map download. The downloaded map
 * marks sectors with tickets, free seats, seats reserved here and seats already in the basket, and
 * a running price total is kept. Taps on the map come back through onAuditObjectSelected, which
 * opens a confirm dialog for a seat, draws a sector's seat map, or opens a quantity picker for a
 * sector flagged ArrivalOrder. Many fields carry state between these asynchronous callbacks, so
 * the order in which they are set and read matters.
 */
package com.obrevik.imp.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.ApiErrorCodes;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.audit.FreeTicketsModel;
import com.obrevik.imp.datamodels.audit.FreeTicketsParamModel;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.program.ProgramEventModel;
import com.obrevik.imp.datamodels.program.ProgramModel;
import com.obrevik.imp.datamodels.purchase.AuditModel;
import com.obrevik.imp.datamodels.purchase.AuditParamModel;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketModel;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketParamModel;
import com.obrevik.imp.datamodels.purchase.GetBasketModel;
import com.obrevik.imp.datamodels.purchase.GetBasketParamModel;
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
import com.obrevik.imp.ui.view.AuditView;
import com.obrevik.imp.ui.view.Utils;
import com.obrevik.imp.ui.view.audit.AuditoriumObject;
import com.obrevik.imp.ui.view.audit.SelectionParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment for the Auditorium / Hall screen.
 *
 */
public class AuditoriumFragment extends Fragment implements View.OnClickListener, AuditView.IAuditViewSelectionListener
{
	/**
	 * Seat state string that auditView.getSeatState returns for a seat already in the basket;
	 * actionFromAudit compares against it to choose between REMOVE and ADD.
	 */
	private static final String BASKET = "BASKET";
	/**
	 * Action values sent to the server and read back in addTicketToBasket's callback to decide how
	 * to update the map and the total.
	 */
	private static final String ADD = "add";
	private static final String REMOVE = "remove";
	/**
	 * Passed as sectorId to downloadAudit when the whole map is wanted rather than the seats of
	 * one sector.
	 */
	private static final int EMPTY_AUDIT = -1;

	private TextView tvPrice;
	private TextView tvProgramName;
	private TextView tvVenueName;
	private TextView tvProgramDate;
 	private LinearLayout llDelete;
	private FrameLayout auditorium;

	private String eventDate;
	private String programName;
	private String venueName;

	/**
	 * All set by getModel before any request; every request here passes netEventId.
	 */
	private int netEventId;
	private int netAuditId;
	private int venueId;
	private int programId;

	private IObreVikApi api;
  private AuditView auditView;
	private AuditModel auditModel;
	private FreeTicketsModel ticketsModel;
	private GetBasketModel basketModel;
	private SectorPricesModel sectorPricesModel;
	/**
	 * Parsed as an integer in getBasketAndAudit to choose which map to download.
	 */
	private String enableAuditViewMethods;
	/**
	 * Holds an index into sectorPricesModel.Prices, not a Sector_Id; -1 means no price matches the
	 * sector of the open picker.
	 */
	int selectedPriceIndex = -1;
	/**
	 * Running total shown in tvPrice: the first basket load adds each basket ticket of this event,
	 * and each confirmed add or remove adds or subtracts the dialog's price.
	 */
	private int priceSum;

	/**
	 * Seat ids added from this screen since it was created; they are marked again after each map
	 * download.
	 */
	private List<Integer> reservedSeats = new ArrayList<Integer>();
	/**
	 * row, seat, price and action describe the seat in the open confirm dialog; they are fields
	 * because the dialog text and the later server callback both read them.
	 */
	private String row;
	private String seat;
	private int price;
	private String action;
	/**
	 * Set when the seat to remove was found in the basket rather than among free tickets; the
	 * remove callback then refetches free tickets, whose callback marks them free and clears this
	 * flag.
	 */
	private boolean deleteFromBasket = false;
	/**
	 * While true, checkInBasket only sums basket prices into priceSum; the basket callback clears
	 * it after its first pass, so later passes mark seats on the map instead.
	 */
	private boolean firstStart = true;
	/**
	 * Set once a map is shown, so a basket that comes after it marks its seats there.
	 */
	private boolean auditShown = false;
	/**
	 * Set when a tapped seat is among the free tickets, so the basket lookup is skipped; reset at
	 * each tap and after each add or remove answer.
	 */
	private boolean deleteFromAudit = false;

	public AuditoriumFragment() { api = ApiManager.getObreVikApi(); }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_auditorium, container, false);
		// Reapplies the language chosen in UIManager so the strings read from resources below use
		// it.
		IMPApplication.changeLanguage(UIManager.getLanguage());
		// Without an event in ObjectTransferManager there is nothing to show, so the screen closes
		// itself and the unfilled root view is returned.
		if (!getModel()) {
			getActivity().onBackPressed();
		} else {
			initViews(rootView);
			// setViews also starts the chain of requests whose callbacks use auditView, which is
			// created next.
			setViews();
			// initialize and configure audit view
			auditView = new AuditView(getActivity(), this);
			auditorium.addView(auditView.getView());
		}
		return rootView;
  }

	/**
	 * Gets objectTransfer information of currently selected event.
	 * @return true - if got data or false
	 */
	private boolean getModel()
	{
		// Two sources: with a ProgramModel under "programData" the event is a ProgramEventModel
		// with numeric ids; otherwise "programGetEvent" holds an EventModel whose ids are strings
		// and are parsed. Returns false when the needed object is missing.
		boolean flag = false;
		ProgramModel programModel = (ProgramModel) ObjectTransferManager.getTypedObject("programData");
		if (programModel != null) {
			ProgramEventModel programEventModel = (ProgramEventModel) ObjectTransferManager.getTypedObject("programGetEvent");
			if (programEventModel != null) {
				netEventId = programEventModel.NetEvent_Id;
				programName = programModel.Name;
				venueName = programModel.VenueName;
				venueId = programModel.Venue_Id;
				programId = programModel.NetProgram_Id;
				// Date and time are formatted separately in the device's locale formats and joined
				// with a space.
				eventDate = DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(programEventModel.EventDate)) + " " + DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(programEventModel.EventDate));
				// NetAudit_Id is a string in both models; Integer.parseInt throws
				// NumberFormatException if it is not a decimal integer.
				netAuditId = Integer.parseInt(programEventModel.NetAudit_Id);
				enableAuditViewMethods = programEventModel.EnabledAuditViewMethods;
				flag = true;
			}
		} else {
			EventModel eventModel = (EventModel) ObjectTransferManager.getTypedObject("programGetEvent");
			if (eventModel != null) {
				netEventId = Integer.parseInt(eventModel.NetEvent_Id);
				programName = eventModel.ProgramName;
				venueName = eventModel.VenueName;
				venueId = Integer.parseInt(eventModel.Venue_Id);
				programId = Integer.parseInt(eventModel.NetProgram_Id);
				eventDate = DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(eventModel.EventDate)) + " " + DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(eventModel.EventDate));
				netAuditId = Integer.parseInt(eventModel.NetAudit_Id);
				enableAuditViewMethods = eventModel.EnabledAuditViewMethods;
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Gets view items and assigns the click listener.
	 * @param rootView
	 */
	private void initViews(View rootView)
	{
		Button btAddToCart = (Button) rootView.findViewById(R.id.btBuyTickets);
		tvPrice = (TextView) rootView.findViewById(R.id.tvPrice);
		tvProgramName = (TextView) rootView.findViewById(R.id.tvBasketGroupTitle);
		tvVenueName = (TextView) rootView.findViewById(R.id.tvBasketGroupVenue);
		tvProgramDate = (TextView) rootView.findViewById(R.id.tvBasketGroupDate);
    llDelete = (LinearLayout) rootView.findViewById(R.id.llremove);
    auditorium = (FrameLayout) rootView.findViewById(R.id.lvArrivalTickets);

		// Only the buy button listens here; map taps arrive through the AuditView listener.
		btAddToCart.setOnClickListener(this);
	}

	/**
	 * Sets values to the view items.
	 */
	private void setViews()
	{
		tvVenueName.setText(venueName);
		tvProgramName.setText(programName);
		tvProgramDate.setText(eventDate);
		llDelete.setVisibility(View.GONE);
    // Sector prices load on their own and are only read by the picker, while getFreeTickets starts
    // the chain that ends in the map download.
    getSectors();
		getFreeTickets();

	}

	/**
	 * Called by AuditView; the work is posted to the UI thread because it opens dialogs and
	 * changes views.
	 */
	@Override public void onAuditObjectSelected(final SelectionParams params, AuditView source)
	{
		// We have dissimilar sector / seat object types in the SelectionParams object,
		// so we have to process them separately.

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				// A seat tap first checks the free tickets; only when the seat is not there
				// (deleteFromAudit false) and a basket is loaded is it looked up in the basket for
				// removal.
				if (params.getAuditObjectObjectType() == AuditoriumObject.ObjectType.SECTOR) {
					drawSectorToSeatMap(params);
				} else if (params.getAuditObjectObjectType() == AuditoriumObject.ObjectType.SEAT) {
					// move ticket, picked from audit, to basket
					actionFromAudit(params);
					// to notify about free seat in audit
					if (basketModel != null) {
						if (!deleteFromAudit) {
							freeFromBasket(params);
						}
					}
				}
			}
		});
	}

	/**
	 * Downloads auditorium map for the selected audit from the server.
	 *
	 * @param sectorId - id of the selected sector if twoDStructure
	 * @param URL      - URL for the auditorium image
	 */
	private void downloadAudit(String URL, final int sectorId)
	{
		api.download_auditorium(URL, new CallbackBase<String>(getActivity(), getTargetFragment(),
				getResources().getString(R.string.dialog_loading), true) {
			@Override public void onSuccess(String svgData)
			{
				// Answers that come after the screen is gone change nothing.
				if (!isAdded()) {
					return;
				}
				try {
					// A sector id adds that sector's seats into the current view; EMPTY_AUDIT
					// loads the map as the view's base.
					if (sectorId != EMPTY_AUDIT) {
						auditView.addSeatsToSector(svgData, sectorId);
					} else {
						auditView.setAuditStaticData(svgData);
					}
					// Sectors with at least one available ticket are marked free; a sector with
					// AvailableTicket 0 stays unmarked.
					for (int i = 0; i < auditModel.Sectors.size(); i++) {
						if (auditModel.Sectors.get(i).AvailableTicket > 0) {
							auditView.setSectorFree(auditModel.Sectors.get(i).Sector_Id);
						}
					}
					// Free seats come from the last getFreeTickets answer, which the chain fetches
					// before the audit.
					auditView.setSeatsFree(ticketsModel.Tickets);
					auditShown = true;
					// Seats reserved in this session are marked again, then basket seats if the
					// basket has already come.
					for (int i = 0; i < reservedSeats.size(); i++) {
						auditView.putSeatToBasket(reservedSeats.get(i));
					}
					checkInBasket();
				} catch (Exception e) {
					// Any error while building the map is shown as an internal error with its text
					// instead of escaping the callback.
					UIManager.showErrorMessage(getActivity(), ApiErrorCodes.INTERNAL_ERROR, Arrays.asList(e.toString()));
				}
			}
		});
	}

	@Override public void onClick(View view)
	{
		switch (view.getId()) {
			case R.id.btBuyTickets:
				stepToBasket();
				break;

			default:
				break;
		}
	}

	/**
	 * Adds the selected seat to the basket or removes it from there.
	 *
	 * @param productId - id of the selected ticket
	 */
	private void addTicketToBasket(final int seatId, final int productId)
	{
		// The request carries the current basket id and the action field as it stands when the
		// dialog's OK is pressed.
		api.audit_ticket_in_basket(new AuditTicketInBasketParamModel(BasketManager.getBasketId(),
						netEventId, seatId, productId, action),
				new CallbackBase<AuditTicketInBasketModel>(getActivity(), getTargetFragment(),
						getResources().getString(R.string.dialog_loading), true) {
					@Override public void onSuccess(AuditTicketInBasketModel tickets)
					{
						if (!isAdded()) {
							// When the screen is gone only the returned basket id is kept, so
							// later requests still use the same basket.
							BasketManager.setBasketId(tickets.basket_id);
							return;
						}
						if (action.equals(ADD)) {
							// Example: priceSum 500 and a seat priced 250 give 750 after an add,
							// and 500 again after removing it.
							reservedSeats.add(seatId);
							auditView.putSeatToBasket(seatId);
							priceSum += price;
						} else {
							if (deleteFromBasket) {
								// A seat from the fetched basket is not in reservedSeats, so free
								// tickets are refetched instead; that refetch also reloads the
								// audit, basket and map.
								getFreeTickets();
							} else {
								// Integer.valueOf makes this remove the seat id as an element, not
								// the entry at that index.
								reservedSeats.remove(Integer.valueOf(seatId));
							}
							auditView.setSeatFree(seatId);
							priceSum -= price;
						}
						deleteFromAudit = false;
						tvPrice.setText(String.format(
								getResources().getString(R.string.price), priceSum, getResources().getString(R.string.currency)));
						// The returned basket id is stored and used by every later request.
						BasketManager.setBasketId(tickets.basket_id);
					}
				});
	}

	/**
	 * Creates an AlertDialog for information on the selected seat.
	 *
	 * @param productId - id of the selected ticket
	 */
	private void createDialog(final int seatId, final int productId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Base_Theme_AppCompat_Dialog));
		builder.setTitle(R.string.basket_buy);
		// The message shows row, seat and price from the fields the caller set; OK sends the
		// request and Cancel does nothing.
		if (action.equals(ADD)) {
			builder.setMessage(getResources().getString(R.string.alert_to_basket, row, seat, String.format(
					getResources().getString(R.string.price), price, getResources().getString(R.string.currency))));
		} else {
			builder.setMessage(getResources().getString(R.string.alert_from_basket, row, seat, String.format(
					getResources().getString(R.string.price), price, getResources().getString(R.string.currency))));
		}

		builder.setPositiveButton(getActivity().getString(R.string.alert_ok).toUpperCase(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				addTicketToBasket(seatId, productId);
			}
		});
		builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Opens the basket screen.
	 */
	private void stepToBasket()
	{
		Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
		// REORDER_TO_FRONT brings an existing main activity forward instead of starting another;
		// the extra names the tab to open by its string resource id.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("fragment", R.string.sliding_tab_basket);
		startActivity(intent);
	}

	/**
	 * Offers to remove the selected seat from the basket if it is already there.
	 *
	 * @param params - selection params of clicked seat
	 */
	private void freeFromBasket(final SelectionParams params)
	{
		// Walks every ticket of every basket entry; each ticket of this event with the tapped seat
		// id opens its own remove dialog, using the basket's product id.
		for (Integer basketId : basketModel.basket_array.keySet()) {
			for (Integer ticketId : basketModel.basket_array.get(basketId).tickets.keySet()) {
				if (netEventId == basketModel.basket_array.get(basketId).tickets.get(ticketId).netevent_id) {
					if (params.getAuditObjectId() == basketModel.basket_array.get(basketId).tickets.get(ticketId).seat_id) {
						deleteFromBasket = true;
						row = basketModel.basket_array.get(basketId).tickets.get(ticketId).rowname;
						seat = basketModel.basket_array.get(basketId).tickets.get(ticketId).seatname;
						price = basketModel.basket_array.get(basketId).tickets.get(ticketId).price_num;
						action = REMOVE;
						createDialog(params.getAuditObjectId(),
								Integer.parseInt(basketModel.basket_array.get(basketId).tickets.get(ticketId).productid));
					}
				}
			}
		}
	}

	/**
	 * Adds the selected seat from the auditorium to the basket or removes if it is already there.
	 *
	 * @param params - selection params of clicked seat
	 */
	private void actionFromAudit(final SelectionParams params)
	{
		// Cleared for each tap, so a cancelled dialog does not keep a seat from the basket lookup.
		deleteFromAudit = false;
		// Each free ticket with the tapped seat id opens a dialog; the seat's state on the map
		// decides whether it offers to add or remove.
		for (int i = 0; i < ticketsModel.Tickets.size(); i++) {
			if (ticketsModel.Tickets.get(i).Seat_Id == params.getAuditObjectId()) {
				row = ticketsModel.Tickets.get(i).RowNameText;
				seat = ticketsModel.Tickets.get(i).NameText;
				price = ticketsModel.Tickets.get(i).Price;
				deleteFromAudit = true;
				if (auditView.getSeatState(params.getAuditObjectId()).equals(BASKET)) {
					action = REMOVE;
				} else {
					action = ADD;
				}
				// The free ticket's Ticket_Id is sent as the product id.
				createDialog(params.getAuditObjectId(), ticketsModel.Tickets.get(i).Ticket_Id);
			}
		}
	}

	/**
	 * Checks the type of the view which corresponds to the selected sector for creating.
	 *
	 * @param params - selection params of clicked sector
	 */
	private void drawSectorToSeatMap(final SelectionParams params)
	{
		// Only the first sector with the tapped id is used; ArrivalOrder sectors get a quantity
		// picker, others have their seat map drawn into the current view.
		for (int i = 0; i < auditModel.Sectors.size(); i++) {
			if (auditModel.Sectors.get(i).Sector_Id == params.getAuditObjectId()) {
				if (auditModel.Sectors.get(i).ArrivalOrder) {
					showPicker(auditModel.Sectors.get(i).Sector_Id, auditModel.Sectors.get(i).SectorName);
				} else {
					downloadAudit(auditModel.Sectors.get(i).SeatMapURL, params.getAuditObjectId());
				}
				break;
			}
		}
	}

	/**
	 * Creates and opens numberPicker dialog
	 *
	 * @param sectorId   - id of the selected sector
	 * @param sectorName - name of the selected sector
	 */
	private void showPicker(int sectorId, String sectorName)
	{
		// Stays 0 in the title when no price entry matches the sector, or the prices have not come.
		int price = 0;
		// Reset on each call so a sector without a price entry cannot reuse the previous sector's
		// index.
		selectedPriceIndex = -1;
		// Takes the first price entry for the sector; e.g. entries for sectors 3, 5, 5 and a tap
		// on sector 5 give index 1.
		for (int i = 0; sectorPricesModel != null && i < sectorPricesModel.Prices.size(); i++) {
			if (sectorId == sectorPricesModel.Prices.get(i).Sector_Id) {
				selectedPriceIndex = i;
				price = sectorPricesModel.Prices.get(i).Price;
				break;
			}
		}
		final Dialog d = new Dialog(getActivity(), R.style.ProgressBar);
		d.setContentView(R.layout.dialog_number_picker);
		Button btBuy = (Button) d.findViewById(R.id.btn_dialog_buy);
		Button btCancel = (Button) d.findViewById(R.id.btn_dialog_cancel);
		TextView title = (TextView) d.findViewById(R.id.tv_dialog_name);
		title.setText(sectorName + " - " + price);
		final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
		// Quantity 0 to 10 with no wrap past the ends; the chosen value, including 0, is sent as
		// is.
		np.setMaxValue(10);
		np.setMinValue(0);
		np.setWrapSelectorWheel(false);
		btBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Without a matching price entry nothing is sent and the dialog just closes.
				if (selectedPriceIndex != -1) {
					List<TicketArray> ticketList = new ArrayList<TicketArray>();
					PricesModel pricesModel = sectorPricesModel.Prices.get(selectedPriceIndex);
					TicketArray tickets = new TicketArray();
					tickets.price = pricesModel.Price;
					tickets.sector_id = pricesModel.Sector_Id;
					tickets.pricecat_id = pricesModel.PriceCat_Id;
					tickets.quantity = np.getValue();
					ticketList.add(tickets);
					api.add_ticket_to_basket(
							new TicketToBasketParamModel(BasketManager.getBasketId(), venueId, programId, netEventId,
									ticketList),
							new CallbackBase<TicketToBasketModel>(getActivity(), getTargetFragment(),
									getResources().getString(R.string.dialog_loading), true) {
								@Override public void onSuccess(TicketToBasketModel ticketBasketModel)
								{
									// The basket id is kept even if the screen is gone; the basket
									// screen opens only while still attached.
									BasketManager.setBasketId(ticketBasketModel.basket_id);
									if (isAdded()) {
										stepToBasket();
									}
								}
							});
				}
				d.dismiss();
			}
		});
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * Checks seats for which tickets were added in the basket
	 */
	private void checkInBasket()
	{
		// Does nothing until the basket has come; downloadAudit calls it too, so it may run before
		// or after the basket arrives.
		if (basketModel != null) {
			for (Integer basketId : basketModel.basket_array.keySet()) {
				for (Integer ticketId : basketModel.basket_array.get(basketId).tickets.keySet()) {
					if (netEventId == basketModel.basket_array.get(basketId).tickets.get(ticketId).netevent_id) {
						// On the first basket load only priceSum grows, e.g. two tickets at 300
						// give 600; later calls mark the same tickets' seats on the map.
						if (firstStart) {
							priceSum += basketModel.basket_array.get(basketId).tickets.get(ticketId).price_num;
							tvPrice.setText(String.format(
									getResources().getString(R.string.price), priceSum, getResources().getString(R.string.currency)));
						} else {
							auditView.putSeatToBasket(basketModel.basket_array.get(basketId).tickets.get(ticketId).seat_id);
						}
					}
				}
			}
		}
	}

	/**
	 * Initiates getSectorPrices method.
	 */
	private void getSectors()
	{
		// Only stores the prices; showPicker checks for null, so a tap before they arrive shows
		// price 0 and sends nothing.
		api.get_sector_prices(new SectorPricesParamModel(netEventId),
				new CallbackBase<SectorPricesModel>(getActivity(), getTargetFragment(),
						getResources().getString(R.string.dialog_loading), false) {
					@Override public void onSuccess(SectorPricesModel sectorsModel)
					{
						sectorPricesModel = sectorsModel;
					}
				});
	}

	/**
	 * Initiates getFreeTickets method.
	 */
	private void getFreeTickets()
	{
		api.get_audit_free_tickets(new FreeTicketsParamModel(netEventId),
				new CallbackBase<FreeTicketsModel>(getActivity(), getTargetFragment(),
						getResources().getString(R.string.dialog_loading), true) {
					@Override public void onSuccess(FreeTicketsModel freeTicketsModel)
					{
						if (!isAdded()) {
							return;
						}
						// Each answer replaces the free-ticket list and restarts the audit, basket
						// and map loads.
						ticketsModel = freeTicketsModel;
						getBasketAndAudit();
						// After a removal of a basket seat the refreshed free seats are marked and
						// the flag cleared.
						if (deleteFromBasket) {
							auditView.setSeatsFree(freeTicketsModel.Tickets);
							deleteFromBasket = false;
						}
					}
				});
	}

	/**
	 * Initiates getBasket and getAudit methods.
	 */
	private void getBasketAndAudit(){
		api.get_audit_opengl(new AuditParamModel(netEventId, netAuditId),
				new CallbackBase<AuditModel>(getActivity(), getTargetFragment(),
						getResources().getString(R.string.dialog_loading), true) {
					@Override public void onSuccess(AuditModel audit)
					{
						if (!isAdded()) {
							return;
						}
						// The basket request is issued before auditModel is set and the map
						// download starts, so either answer may come first; auditShown and
						// firstStart give the same marks in both orders.
						api.get_basket(new GetBasketParamModel(BasketManager.getBasketId()),
								new CallbackBase<GetBasketModel>(getActivity(), getTargetFragment(),
										getResources().getString(R.string.dialog_loading), false) {
									@Override public void onSuccess(GetBasketModel getBasketModel)
									{
										if (!isAdded()) {
											return;
										}
										basketModel = getBasketModel;
                    checkInBasket();
										firstStart = false;
										// A map shown before the basket came could not mark its seats.
										if (auditShown) {
											checkInBasket();
										}
									}
								});
						auditModel = audit;
						// download the sector map when the view methods value is 8 or more, otherwise the seat map
						if (Integer.parseInt(enableAuditViewMethods) >= 8) {
							// Example: "12" gives the sector map and "7" the seat map; both load
							// as the base view through EMPTY_AUDIT.
							downloadAudit(auditModel.SectorMapURL, EMPTY_AUDIT);
						} else {
							downloadAudit(auditModel.SeatMapURL, EMPTY_AUDIT);
						}
					}
				});
	}
}
