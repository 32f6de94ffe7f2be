/*
 * Shows the events held by the host FindActivity as a list of rows, each with an image, a title
 * and a subtitle, and opens a program screen when a row is tapped. onCreateView reads the event
 * list and the isProgram flag from the activity. initAdapter then binds each row through an
 * anonymous CustomListAdapter whose view holder caches the row's views. onItemClick indexes the
 * same eventList by position, so the rows and the clicks share one list.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.venue.VenueModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.activities.FindActivity;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

/**
 * A fragment representing a list of Items.
 */

public class FindListFragment<T> extends Fragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Events shared with the host activity; each element is cast to EventModel when it is read.
	 */
	private List eventList;
	private CustomListAdapter listAdapter;
	private ListView listView;
	private boolean isProgram;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_findlist, container, false);
		IMPApplication.changeLanguage( UIManager.getLanguage());
		listView = (ListView) v.findViewById( R.id.find_list);
		List<VenueModel>venueList = ((FindActivity) getActivity()).venueList;
		// The host must be a FindActivity; under any other activity these casts throw
		// ClassCastException.
		eventList = ((FindActivity) getActivity()).eventList;
		isProgram = ((FindActivity) getActivity()).isProgram;

		initAdapter();
		
		return v;
	}
	
	private void initAdapter(){
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d("Listview",""+scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Log.d("Listview","firstVisibleItem: "+firstVisibleItem);
				Log.d("Listview","visibleItemCount: "+visibleItemCount);
				Log.d("Listview","totalItemCount: "+totalItemCount);
			}

		});
		// With no event list the adapter stays null, so setAdapter below leaves the list without
		// rows.
		if ( eventList != null ){
			listAdapter = new CustomListAdapter<T>( getActivity(), eventList, R.layout.listitem_all_in) {
				@Override
				protected Object initViewHolder( View vView) {
					// Runs once per new row view, so the findViewById lookups are not repeated
					// each time a row is rebound.
					FindListFragment.ViewHolder vh = new FindListFragment.ViewHolder();
					vh.ivGradient = (FixedRatioImageView) vView.findViewById( R.id.ivGradient);
					vh.ivImage = (FixedRatioImageView) vView.findViewById( R.id.ivListItemImage);

					/**
					 * Set ratios for resizing images
					 */
					vh.ivImage.setTargetRatio( Constants.pictureRatio);
					vh.ivGradient.setTargetRatio( Constants.pictureRatio);
                    
					vh.tvTitle = (TextView) vView.findViewById( R.id.tvListItemTitle);
					vh.tvSubtitle = ( TextView) vView.findViewById( R.id.tvListItemSubtitle);

					return vh;
				}

				@Override
				protected void setupViewsInViewHolder( Object oViewHolder, int nPosition, View vView) {
					/**
					 * Get single event based on position index
					 */
					final EventModel event = (EventModel)eventList.get( nPosition);
					String title = event.ProgramName;
					String subtitle;
					// isProgram picks the subtitle: the venue name when true; otherwise EventDate,
					// parsed by Utils.stringToDate and shown as the device's date format, a space,
					// then its time format.
					if (isProgram)
						subtitle = event.VenueName;
					else
						subtitle = android.text.format.DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(event.EventDate)) + " " + android.text.format.DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(event.EventDate));
					String imageURL = event.Image;
					// An empty image string becomes null so the loader is given null rather than
					// an empty URL.
					if(imageURL.equals("")){
						imageURL=null;
					}

					ViewHolder vh = (ViewHolder) oViewHolder;
					ImageHelper.setGradientOnDrawable( vh.ivGradient, getActivity());

					vh.tvTitle.setText( title);
					vh.tvSubtitle.setText(subtitle);
					// The screen width from ApiManager is appended as text to the image URL; a
					// null URL is passed through unchanged.
					PictureManager.getUIL().displayImage( imageURL == null ? null : imageURL + ApiManager.getScreenSizeWidth(), vh.ivImage, PictureManager.getDIO());
				}
			};
		}
		
		// UIL's PauseOnScrollListener with both flags false keeps loading images during scroll and
		// fling.
		PauseOnScrollListener onScrollListener = new PauseOnScrollListener(PictureManager.getUIL(), false,false);
		listView.setOnScrollListener( onScrollListener);
		listView.setAdapter( listAdapter);
		// Row taps go to onItemClick below.
		listView.setOnItemClickListener( this);
	}

	@Override
	public void onItemClick( AdapterView< ?> aView, View vClickedView, int nPosition, long nItemIndex) {
		/**
		 * Get single event based on position index
		 */
		final EventModel eventModel = (EventModel)eventList.get( nPosition);
		// Opens the program screen through the single-top intent, passing the tapped event's
		// NetProgram_Id as "programId".
		Intent i = UIManager.getIntentForSingleTopActivity( "com.obrevik.intent.action.PROGRAM");
		i.putExtra( "programId", eventModel.NetProgram_Id);

		startActivity( i);
	}

	/**
	 * Row view cache, created by initViewHolder and read back in setupViewsInViewHolder.
	 */
	private static class ViewHolder {
		public FixedRatioImageView ivGradient, ivImage;
		public TextView tvTitle;
		public TextView tvSubtitle;
	}

}
