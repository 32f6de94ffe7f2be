/*
 * Shows a venue detail screen: it searches for programs and events, fetches the venue's details,
 * and fills the hooks the base data fragment calls for the list, title, address, description,
 * image and operation bars. getModel runs the search first and fetches the venue only from the
 * search's success callback, so searchModel is already set when createListDataFromModel reads it.
 * The shared listData map holds up to two groups, programs and events, and is read by the adapter
 * and the child click listener. An optional special filter, looked up in an application-wide map,
 * narrows event lists to one venue name and can move one chosen event to the front.
 */
package com.obrevik.imp.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.favorite.TempFavoriteParamModel;
import com.obrevik.imp.datamodels.media.ImageModel;
import com.obrevik.imp.datamodels.rating.TempRatingParamModel;
import com.obrevik.imp.datamodels.search.SearchModel;
import com.obrevik.imp.datamodels.search.SearchParamModel;
import com.obrevik.imp.datamodels.venue.VenueDetailModel;
import com.obrevik.imp.datamodels.venue.VenueDetailParamModel;
import com.obrevik.imp.datamodels.watched.TempWatchedParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.list.ExpListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VenueFragment extends BaseDataFragment<VenueDetailModel, EventModel> implements View.OnClickListener {
	/**
	 * Keys are the localized programs and events strings; the click handler turns a group position
	 * into a key through this map's key set order.
	 */
	final private HashMap<String, List<EventModel>> listData = new HashMap<String, List<EventModel>>();
	/**
	 * Set from the loaded model in hasTitleBar; the favorite, watched and rating parameter getters
	 * read it, so they see null until the title bar has been built.
	 */
	private String venueId;
	/**
	 * Comes from the "venueId" intent extra and is used for the search, for the venue fetch and as
	 * part of the special filter lookup key.
	 */
	private String venueIdFromServerName;
	private IObreVikApi api = ApiManager.getObreVikApi();
	private VenueDetailModel vModel;
	private SearchModel searchModel = null;
	private static final int DESCRIPTION_MAX_LINES = 5;
	private boolean isExpandedTextView = false;
	/**
	 * Zero means no issuer was passed; any positive value makes getModel search by issuer instead
	 * of by venue.
	 */
	private int ticketIssuerId = 0;
	/**
	 * Stays at or below zero until getSpecialFilter finds a matching entry, so the lookup is
	 * retried on each filter call until then.
	 */
	private int specialTicketIssuerId = 0;
	private String specialVenueName = "";
	private String specialFirstNeteventId = "";

    /**
     * Group and Child are inner, non-static classes, so each instance is made through a fresh
     * ViewHolder, as in new ViewHolder().new Group().
     */
    private static class ViewHolder {
        public class Group extends ViewHolder {
            public TextView tvGroupTitle;
            public TextView tvCountPrograms;
        }

        public class Child extends ViewHolder{
            public TextView tvTitle;
            public TextView tvSubtitle;
            public ImageView ibBuy;
            public ImageView ivPreview;
            public TextView tvSoldOut;
            public RelativeLayout rlListItemImage;
        }
    }

	/**
	 * Chains two calls: the search callback stores its result and only then starts get_venue with
	 * the base callback. A promotion is assumed when the "promotion" extra is true or an issuer id
	 * is given, so ticket_issuer=7 alone searches by issuer 7.
	 */
	@Override
	protected void getModel(final CallbackBase<VenueDetailModel> callback) {

		Intent intent = getActivity().getIntent();
		venueIdFromServerName = intent.getStringExtra("venueId");
		ticketIssuerId = intent.getIntExtra("ticket_issuer", 0);
		boolean isPromotion = intent.getBooleanExtra("promotion", false) || (ticketIssuerId > 0);

		if (isPromotion) {
			api.search(new SearchParamModel(ticketIssuerId), new CallbackBase<SearchModel>(getActivity(), "Searching", true) {
				@Override
				public void onSuccess(SearchModel sm) {
					searchModel = sm;
					VenueDetailParamModel venueParamModel = new VenueDetailParamModel(venueIdFromServerName, ApiManager.getToken());
					api.get_venue(venueParamModel, callback);
				}
			});
		} else {
			api.search(new SearchParamModel(venueIdFromServerName), new CallbackBase<SearchModel>(getActivity(), "Searching", true) {
				@Override
				public void onSuccess(SearchModel sm) {
					searchModel = sm;
					VenueDetailParamModel venueParamModel = new VenueDetailParamModel(venueIdFromServerName, ApiManager.getToken());
					api.get_venue(venueParamModel, callback);
				}
			});
		}
	}
	
    @Override
    protected HashMap<String, List<EventModel>> createListDataFromModel(VenueDetailModel model){
    	// Empty lists are skipped, so their group never appears. The filter edits searchModel's
    	// lists in place, and the map holds those same list objects.
    	if (searchModel.program.items.size() > 0) {
			applySpecialFilter(searchModel.program.items);
    		listData.put(getString(R.string.map_programs), searchModel.program.items);
		}

		if (searchModel.event.items.size() > 0) {
			applySpecialFilter(searchModel.event.items);
			listData.put(getString(R.string.map_events), searchModel.event.items);
		}

        // just for layout refreshing
        createAdapterFromListData(listData);
        expListView.requestLayout();

        return listData;
	}
    
    @Override
    protected ExpListAdapter createAdapterFromListData(final HashMap<String, List<EventModel>> listData){

        return new ExpListAdapter<String, EventModel>(getActivity(), listData, R.layout.listgroup_search_result, R.layout.listchild) {
            @Override
            protected Object initGroupViewHolder(View v) {
                final ViewHolder.Group viewHolderGroup = new ViewHolder().new Group();
                viewHolderGroup.tvGroupTitle = (TextView) v.findViewById(R.id.tvGroupTitle);
                viewHolderGroup.tvCountPrograms = (TextView) v.findViewById(R.id.tv_search_result_count);
                return viewHolderGroup;
            }

            @Override
            protected Object initChildViewHolder(View v) {
                final ViewHolder.Child viewHolderChild = new ViewHolder().new Child();
                viewHolderChild.tvTitle = (TextView) v.findViewById(R.id.tvListItemTitle);
                viewHolderChild.tvSubtitle = (TextView) v.findViewById(R.id.tvListItemSubtitle);
                viewHolderChild.ibBuy = (ImageView) v.findViewById(R.id.ibBuy);
                viewHolderChild.ivPreview = (ImageView) v.findViewById(R.id.ivListItemImage);
                viewHolderChild.tvSoldOut = (TextView) v.findViewById(R.id.tvSoldOut);
                viewHolderChild.rlListItemImage = (RelativeLayout) v.findViewById(R.id.rlListItemImage);
                return viewHolderChild;
            }

            @Override
            protected void setupGroupViewsInViewHolder(Object viewHolder,String title) {
                final ViewHolder.Group vhGroup = (ViewHolder.Group) viewHolder;
                // Counts the list stored under this group title, so the shown number reflects any
                // special filtering.
                String numberOfPrograms = Integer.valueOf(listData.get(title).size()).toString();
                vhGroup.tvGroupTitle.setText(title.toUpperCase());
                vhGroup.tvCountPrograms.setText(numberOfPrograms);
            }

            @Override
            protected void setupChildViewsInViewHolder(Object viewHolder, EventModel child,int groupPosition) {
            	final ViewHolder.Child vhChild = (ViewHolder.Child) viewHolder;
                String subtitle = "";
                // A row's kind is decided by membership in each list, so an item found in both
                // lists is shown as a program.
                List<EventModel> programs = listData.get(getString(R.string.map_programs));
                List<EventModel> events = listData.get(getString(R.string.map_events));
                
                if(programs != null && programs.contains(child)){
                	
                	vhChild.rlListItemImage.setVisibility(View.VISIBLE);
                	vhChild.tvSoldOut.setVisibility(View.GONE);
                    subtitle = child.VenueName;
                    vhChild.ibBuy.setVisibility(View.GONE);
                    PictureManager.getUIL().displayImage(child.ThumbURL+ApiManager.getScreenSizeWidth(), vhChild.ivPreview, PictureManager.getDIO());
                    
                }else if(events != null && events.contains(child)){
                	
                    // Date and time are each formatted in the device's locale style and joined by
                    // one space.
                    subtitle = DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(child.EventDate)) + " "
                            + DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(child.EventDate));
                    vhChild.rlListItemImage.setVisibility(View.VISIBLE);
                    PictureManager.getUIL().displayImage(child.ThumbURL+ApiManager.getScreenSizeWidth(), vhChild.ivPreview, PictureManager.getDIO());
                    vhChild.rlListItemImage.setVisibility(View.GONE);
                    // Event rows end with the thumbnail container hidden and a cart icon tinted in
                    // the primary color.
                    vhChild.ibBuy.setVisibility(View.VISIBLE);
	                vhChild.ibBuy.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(
	                                R.drawable.cart), getResources().getColor(R.color.color_primary)));
	
	                // A sold-out event clears the buy listener and shows the sold-out label; a
	                // recycled row of one hides it again for an event with tickets.
	                vhChild.tvSoldOut.setVisibility(View.GONE);
	                if (child.TicketAvailable.equals("N")) {
	                	vhChild.tvSoldOut.setVisibility(View.VISIBLE);
	                	vhChild.ibBuy.setOnClickListener(null);
	                }
                }
                vhChild.tvTitle.setText(child.Name);
                vhChild.tvSubtitle.setText(subtitle);
            }
        };
    }

    @Override
    protected void handleListView(ExpandableListView expListView) {
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Resolves the group by indexing the key set's array, then takes the child from
				// that key's list; returning false leaves the click unconsumed.
				String key = (String) listData.keySet().toArray()[groupPosition];
				EventModel eventModel = listData.get(key).get(childPosition);
				Intent intent;
				if(key.equals(getString(R.string.map_programs))){
					intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
					intent.putExtra("programId", eventModel.NetProgram_Id);
					startActivity(intent);
					
				}else if(key.equals(getString(R.string.map_events))){
					// Only a value of exactly "Y" opens the auditorium flow; any other value shows
					// a toast.
					if(eventModel.TicketAvailable.equals("Y")){
						intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.AUDITORIUM");
						// An ArrivalOrder of "0" goes to the auditorium view, any other value to
						// the ticket chooser.
						if(eventModel.ArrivalOrder.equals("0")){
							Utils.showAuditorium(eventModel, intent, getActivity());
						}else{
							Utils.startTicketChooser(eventModel, intent, getActivity());
						}
						
					}else{
						Toast.makeText(getActivity(), getResources().getString(R.string.event_tickets_not_available), Toast.LENGTH_SHORT).show();
					}
				}
                return false;
            }
        });
    }

	@Override
	protected boolean hasTitleBar(VenueDetailModel model, View titleBar,TextView tvTitle, TextView tvSubTitle){    	
		// openRatingsFragment and getFavoriteCount read vModel, and the parameter getters read
		// venueId, so both depend on this running first.
		this.vModel = model;
		venueId = model.Venue_Id;
		tvTitle.setText(model.ServerName);
		tvSubTitle.setVisibility(View.GONE);
		return true;
	}

	@Override
	protected boolean hasAddressBar(final VenueDetailModel model, View addressBar,TextView tvAddressTitle, TextView tvAddressSubtitle, ImageView ivAddressIcon) {
		boolean hasAddress = false;

		// The address bar is shown only when City is non-null; the title reads like "1234 Town",
		// zip then city.
		if (model.City != null) {
			tvAddressTitle.setText(String.format("%s %s", model.Zip, model.City));
			tvAddressSubtitle.setText(model.Address);
			ivAddressIcon.setImageDrawable(ImageHelper.setColorOnDrawable(
					getResources().getDrawable(R.drawable.marker), getResources().getColor(R.color.color_primary)));
			
			// Takes the text between "LatLng(" and the next ")" in the map string; for
			// "...LatLng(59.9,10.7)..." coords becomes "59.9,10.7" and the map intent opens
			// "geo:59.9,10.7?q=59.9,10.7".
			final int index = model.map.indexOf("LatLng(");
			final int length = "LatLng(".length();
			final int lastindex = model.map.indexOf(")",(index+length));
			final String coords = model.map.substring((index+length) , lastindex);
			
			// The exact string "0,0" falls back to the Lat and Lng fields, which are used only
			// when both are nonzero.
			if(!coords.equals("0,0")){
				addressBar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
							      Uri.parse("geo:" + coords + "?q=" + coords));
						intent.setPackage("com.google.android.apps.maps");
						startActivity(intent);
					}
				 });
			} else {
				if((model.Lat != 0.0) && (model.Lng != 0.0)){
					addressBar.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
									Uri.parse("geo:" + model.Lat + "," + model.Lng + "?q=" + model.ServerName));
							intent.setPackage("com.google.android.apps.maps");
							startActivity(intent);
						}
					});
				} else {
					// Clears a listener left from an earlier binding so the bar does nothing when
					// no position is known.
					addressBar.setOnClickListener(null);
				}
			}
			
			hasAddress = true;
		}

		return hasAddress;
	}

	@Override
	protected boolean hasDescriptionBar(VenueDetailModel model, View descriptionBar,TextView tvDescription, ImageView ivDescriptionExpander) {
		boolean hasDescription = false;
		// The description is rendered as HTML; clicks on the bar reach this fragment's onClick,
		// which matches the description_bar id.
		if (model.description != null && !model.description.equals("")) {
			tvDescription.setText(Html.fromHtml(model.description));
			descriptionBar.setOnClickListener(this);
			hasDescription = true;
		}

		return hasDescription;
	}
	
	@Override
    protected boolean hasImageBar(VenueDetailModel model, View imageBar, FixedRatioImageView ivGallery, View imagePresenter, ImageView ivLeftArrow, ImageView ivRightArrow){
		boolean hasPreviewImage = false;
		final int minImagesToShow = 0;

		// Counts the images list, while getImageModels reads originalImages.
		if (model.images.size() > minImagesToShow) {
			hasPreviewImage = true;
		}

        return hasPreviewImage;
    }

    @Override
    protected boolean hasOperationBar(VenueDetailModel model, ImageView ivWatchedButton, ImageView ivStar,
                                      ImageView ivCommentButton, ImageView ivLikeButton,
                                      TextView tvWatched, TextView tvStar, TextView tvComment,
                                      TextView tvLike, LinearLayout llComment, LinearLayout llStar){

        // The watched count goes through Utils.format, while the favorite count is shown as a
        // plain integer.
        tvWatched.setText(Utils.format(model.WatchedCount));
        tvLike.setText(Integer.valueOf(model.FavoriteCount).toString());
        
        // Favorite and watched states use the primary color for set and the font color for unset,
        // for both icon and count.
        if (model.IsFavorite) {
			ivLikeButton.setImageDrawable(ImageHelper.setColorOnDrawable(
					getResources().getDrawable(R.drawable.like), getResources().getColor(R.color.color_primary)));
			tvLike.setTextColor(getResources().getColor(R.color.color_primary));
		} else {
			ivLikeButton.setImageDrawable(ImageHelper.setColorOnDrawable(
					getResources().getDrawable(R.drawable.like), getResources().getColor(R.color.font_color)));
			tvLike.setTextColor(getResources().getColor(R.color.font_color));
		}

		if (model.IsWatched) {
			ivWatchedButton.setImageDrawable(ImageHelper.setColorOnDrawable(
					getResources().getDrawable(R.drawable.watch), getResources().getColor(R.color.color_primary)));
			tvWatched.setTextColor(getResources().getColor(R.color.color_primary));
		} else {
			ivWatchedButton.setImageDrawable(ImageHelper.setColorOnDrawable(
					getResources().getDrawable(R.drawable.watch), getResources().getColor(R.color.font_color)));
			tvWatched.setTextColor(getResources().getColor(R.color.font_color));
		}

        return true;
    }

	@Override
	protected List<ImageModel> getImageModels(VenueDetailModel model){
		List<ImageModel> list = new ArrayList<ImageModel>();
		// Wraps each original image URL in an ImageModel with only ImageURLOriginal filled.
		for(int i = 0; i< model.originalImages.size();i++){
			ImageModel imageModel = new ImageModel();
			imageModel.ImageURLOriginal = model.originalImages.get(i);
			list.add(imageModel);
		}
		return list;
	}

	@Override
	protected void openRatingsFragment(){
		final RatingsFragment ratingsFragment = new RatingsFragment();
		final Bundle bundle = new Bundle();
		// The ratings screen gets the id type "Venue_Id" and this venue's id as arguments.
		bundle.putString("type", "Venue_Id");
		bundle.putString("id", vModel.Venue_Id);
		ratingsFragment.setArguments(bundle);
		// Added to the back stack so the back button returns to this venue.
		getFragmentManager().beginTransaction().replace(R.id.content_frame, ratingsFragment).addToBackStack(null).commit();
	}
	
	@Override
	protected TempFavoriteParamModel getFavoriteParams(VenueDetailModel model){
		final String itemType = "venue";
		final boolean isFavorite = model.IsFavorite;
		// Passes the model's current favorite flag along with the stored venueId.
		return new TempFavoriteParamModel(venueId, itemType, isFavorite);
	}
	
	@Override
	protected TempWatchedParamModel getWatchedParams(VenueDetailModel model){
		final String itemType = "venue";
		final boolean isWatched = model.IsWatched;
		return new TempWatchedParamModel(venueId, itemType, isWatched);
	}

	@Override
	protected TempRatingParamModel getRatingParams(){
		TempRatingParamModel ratingParams = new TempRatingParamModel(true, "Venue_Id", venueId);
		// RatingsFragment reads the parameters under "rating_params".
		ObjectTransferManager.putObject("rating_params", ratingParams);
		return ratingParams;
	}

	@Override
	protected Integer getFavoriteCount(){
		return vModel.FavoriteCount;
	}
	
	@Override
	protected boolean isDescriptionOpened(){
		return isExpandedTextView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.description_bar:
			// Expanding lifts the line limit to Integer.MAX_VALUE and collapsing restores
			// DESCRIPTION_MAX_LINES, 5; the bitmap is cleared before each new expander drawable is
			// set.
			if (!isExpandedTextView) {
				ivDescriptionExpander.setImageBitmap(null);
				ivDescriptionExpander.setImageDrawable(ImageHelper.setColorOnDrawable(
						getResources().getDrawable(R.drawable.expander_opened), getResources().getColor(R.color.font_color)));
				tvDescription.setMaxLines(Integer.MAX_VALUE);
				isExpandedTextView = true;
				
			} else {
				ivDescriptionExpander.setImageBitmap(null);
				ivDescriptionExpander.setImageDrawable(ImageHelper.setColorOnDrawable(
						getResources().getDrawable(R.drawable.expander_closed), getResources().getColor(R.color.font_color)));
				tvDescription.setMaxLines(DESCRIPTION_MAX_LINES);
				isExpandedTextView = false;
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Needs a list that supports removal and insertion. Events whose VenueName differs from the
	 * special venue are removed; one of those whose NetEvent_Id matches the configured first event
	 * goes back in at index 0. For [A@X, B@Y, C@X] with venue X and first id B, the result is [B,
	 * A, C]. A matching event already at the special venue is left where it is, and if several
	 * removed events match, the last one wins.
	 */
	private void applySpecialFilter(List<EventModel> eventList) {
		getSpecialFilter();

		// Nothing is filtered unless a lookup found both a venue name and a positive issuer id.
		if ((specialVenueName.length() > 0) && (specialTicketIssuerId > 0)) {
			EventModel firstEvent = null;
			Iterator<EventModel> itEvents = eventList.iterator();

			while (itEvents.hasNext()) {
				EventModel iEvent = itEvents.next();

				if (!iEvent.VenueName.equals(specialVenueName)) {
					if ((specialFirstNeteventId.length() > 0) && (iEvent.NetEvent_Id.equals(specialFirstNeteventId))) {
						firstEvent = iEvent;
					}
					itEvents.remove();
				}
			}

			if (firstEvent != null) {
				eventList.add(0, firstEvent);
			}
		}
	}

	private void getSpecialFilter() {
		// Looks up only when an issuer was passed and no match is stored yet; the key joins issuer
		// and venue id with an underscore, so issuer 7 and venue "42" give "7_42".
		if ((ticketIssuerId != 0) && (specialTicketIssuerId <= 0)) {
			final String searchKey =  String.valueOf(ticketIssuerId) + "_" + venueIdFromServerName;
			for (String issuerKey : IMPApplication.getSpecialTicketIssuerIdMap().keySet()) {
				if (issuerKey.equals(searchKey)) {
					// The entry's array holds the issuer id as text at index 0, parsed here, the
					// venue name at index 1 and the first event id at index 2.
					specialTicketIssuerId = Integer.valueOf(IMPApplication.getSpecialTicketIssuerIdMap().get(issuerKey)[0]);
					specialVenueName = IMPApplication.getSpecialTicketIssuerIdMap().get(issuerKey)[1];
					specialFirstNeteventId = IMPApplication.getSpecialTicketIssuerIdMap().get(issuerKey)[2];
					break;
				}
			}
		}
	}
}
