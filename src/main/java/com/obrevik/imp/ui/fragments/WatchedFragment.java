/*
 * Shows the user's watched programs, persons and venues as an expandable list with one group per
 * non-empty category and a count in each group header. Data flows from api.get_watched_items into
 * watchedContainerModel, then createList rebuilds listData, then the adapter is notified to
 * redraw. The adapter is built once in createView over the same listData map, so every reload
 * mutates that map in place rather than replacing it. Loading happens on every onResume;
 * pull-to-refresh and each successful delete reload with a forced cache refresh.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.communication.common.RefreshCallback;
import com.obrevik.imp.datamodels.watched.GetWatchedParamModel;
import com.obrevik.imp.datamodels.watched.ModifyWatchedParamModel;
import com.obrevik.imp.datamodels.watched.WatchedContainerModel;
import com.obrevik.imp.datamodels.watched.WatchedModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.list.ExpListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class WatchedFragment extends Fragment {
	
	/**
	 * Fetched once in the constructor and reused for both loading and deleting watched items.
	 */
	private IObreVikApi api;
	
	private ExpandableListView expListView;
	private ExpListAdapter<String, WatchedModel> listAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private TextView tvNoWatched;
	
	/**
	 * Insertion order is group order: positions are turned back into keys with
	 * keySet().toArray()[index], so the order of the puts in createList decides which group is at
	 * which position.
	 */
	private final HashMap<String, List<WatchedModel>> listData = new LinkedHashMap<String, List<WatchedModel>>();
	/**
	 * Latest server response; createList reads it and onSuccess of each load overwrites it.
	 */
	private WatchedContainerModel watchedContainerModel;
	
	public WatchedFragment() {
		api = ApiManager.getObreVikApi();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_watched, container, false);
		// Applies the language from UIManager before the views are set up.
		IMPApplication.changeLanguage(UIManager.getLanguage());
		initView(v);
		createView();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes false so a cached response may be used; only explicit refreshes and deletes force
		// a new fetch.
		getWatchedItems(false);		
	}
	
	public void initView(View v) {		
		expListView = (ExpandableListView) v.findViewById(R.id.expandable_favorites);
		tvNoWatched = (TextView) v.findViewById(R.id.tv_no_watched);
		
		initSwipeRefresh(v);
	}

	/**
	 * Inits the swipe refresh.
	 *
	 * @param v the v
	 */
	private void initSwipeRefresh(View v) {
		mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_favorites_swipe_refresh_layout);		
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Without a network the spinner is stopped at once, but the load below is still
				// attempted.
				if (!ApiManager.checkNetwork()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				getWatchedItems(true);
			}
		});
		mSwipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
	}
	
	private void createView() {
		if (listData != null) {
			// Group and child views are bound from listData, which is read live at each bind, so
			// changes made by createList show after notifyDataSetChanged.
			listAdapter = new ExpListAdapter<String, WatchedModel>(getActivity(), listData,R.layout.listgroup_search_result, R.layout.listitem_all_in) {
				@Override
				protected Object initGroupViewHolder(View linearLayout) {
					ViewHolder.Group vhGroup = new ViewHolder().new Group();
					vhGroup.tvGroupTitle = (TextView) linearLayout.findViewById(R.id.tvGroupTitle);
					vhGroup.tvCountPrograms = (TextView) linearLayout.findViewById(R.id.tv_search_result_count);
					return vhGroup;
				}
	
				@Override
				protected void setupGroupViewsInViewHolder(Object viewHolder, String groupTitle) {
					ViewHolder.Group vhGroup = 	(ViewHolder.Group) viewHolder;
					// Header count is the size of that group's list; for example, three watched
					// venues show "3".
					String countProgram = Integer.valueOf(listData.get(groupTitle).size()).toString();
					vhGroup.tvGroupTitle.setText(groupTitle.toUpperCase());
		            vhGroup.tvCountPrograms.setText(countProgram);					
				}
	
				@Override
				protected Object initChildViewHolder(View linearLayout) {
					ViewHolder.Child vhChild = new ViewHolder().new Child();
		            vhChild.tvTitle = (TextView) linearLayout.findViewById(R.id.tvListItemTitle);
		            vhChild.tvSubTitle = (TextView) linearLayout.findViewById(R.id.tvListItemSubtitle);
		            vhChild.ivPreview = (FixedRatioImageView) linearLayout.findViewById(R.id.ivListItemImage);
		            vhChild.ivGradient = (FixedRatioImageView) linearLayout.findViewById(R.id.ivGradient);
		            vhChild.ivPreview.setTargetRatio(Constants.pictureRatio);
		            vhChild.ivGradient.setTargetRatio(Constants.pictureRatio);
		            vhChild.ivRemove = (ImageView) linearLayout.findViewById(R.id.ivRemove);	          
					
					return vhChild;
				}
				
				@Override
				protected void setupChildViewsInViewHolder(Object viewHolder, WatchedModel childObject, int position) {
					// Rows are recycled, so every field, including the remove button's listener,
					// is set again on each bind.
					ViewHolder.Child vhChild = 	(ViewHolder.Child) viewHolder;		
		            vhChild.ivRemove.setImageDrawable(ImageHelper.setColorOnDrawable(
		            		getResources().getDrawable(R.drawable.remove_from_list), getResources().getColor(R.color.color_primary)));	
		            vhChild.ivRemove.setVisibility(View.VISIBLE);	            
		            String name = childObject.Name;
		            // Watched items have no subtitle yet
		            String subtitle = null;
		            vhChild.tvTitle.setText(name);
		            if (subtitle == null) {
		            	vhChild.tvSubTitle.setVisibility(View.GONE);
		            	ImageHelper.setGradientOnDrawableOneRow(vhChild.ivGradient, getActivity());
		            } else {
		            	vhChild.tvSubTitle.setText(subtitle);
		            	ImageHelper.setGradientOnDrawable(vhChild.ivGradient, getActivity());
		            }
		            
		            String photo = null;
					
					if (childObject.Image != null && !childObject.Image.equals("")) {
						photo = childObject.Image;
					}
					// The screen width is appended to the image string before it is passed to the
					// image loader.
					PictureManager.getUIL().displayImage(photo + ApiManager.getScreenSizeWidth(), vhChild.ivPreview, PictureManager.getDIO());
					// Here position is the group position, as ExpListAdapter passes it, so this
					// picks the group key and from it the delete type sent to the server.
					String key = (String) listData.keySet().toArray()[position];
					if (key.equals(getString(R.string.map_programs)))
						removeWatched(vhChild.ivRemove, Integer.toString(childObject.Id),"program");
					else if (key.equals(getString(R.string.map_persons)))
						removeWatched(vhChild.ivRemove, Integer.toString(childObject.Id),"actor");
					else if (key.equals(getString(R.string.map_venues)))
						removeWatched(vhChild.ivRemove, Integer.toString(childObject.Id),"venue");
				}				
				
			};
			
			expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
						int childPosition, long id) {
					// Group position maps to a category key, and child position indexes that
					// category's list.
					String key = (String) listData.keySet().toArray()[groupPosition];
					WatchedModel watchedModel = listData.get(key).get(childPosition);
					if(key.equals(getString(R.string.map_programs))){
						Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
						intent.putExtra("programId", Integer.toString(watchedModel.Id));
						startActivity(intent);
					}	
					else if(key.equals(getString(R.string.map_persons))){
						Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.ACTOR");
						intent.putExtra("actorId", Integer.toString(watchedModel.Id));
						startActivity(intent);
					}	
					else{
						// Any group that is neither programs nor persons is treated as venues, and
						// the venue is passed by Name rather than by Id.
						Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
						intent.putExtra("venueId", watchedModel.Name);
						startActivity(intent);
					}	
					
					// Returning false reports the click as not handled by this listener.
					return false;
				}
			});
			expListView.setAdapter(listAdapter);
		}
	}	
	
	/**
	 * Binds the delete action for one row; calling it again on a recycled row replaces the earlier
	 * listener, so the id and type always match the row's current item.
	 */
	public void removeWatched(ImageView ivDeleteButton, final String id, final String type) {
		ivDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the token, the item id, the category type, the fixed mode "both" and the
				// app's watched source id, showing a loading dialog while the request runs.
				api.delete_watched_item(new ModifyWatchedParamModel(
						ApiManager.getToken(), id, type, "both", Constants.WATCHED_SOURCE_ID),
						new CallbackBase<WatchedContainerModel>(getActivity(), getTargetFragment(),
								getResources().getString(R.string.dialog_loading), true) {
					@Override
					public void onSuccess(WatchedContainerModel watchedContainerModel) {
						// Reloads with forced refresh so the cached list cannot show the deleted
						// item again.
						getWatchedItems(true);
					}
					@Override
					public void onFailed(int requestCode, List responseData) {
						// On failure the list is left unchanged and only a toast is shown.
						Toast.makeText(getActivity(), R.string.unsuccessful_operation,
								Toast.LENGTH_LONG).show();
					}
				});
			}
		});	
	}
		
	/**
	 * refresh true marks the "get_watched_items" cache entry as forced before the request is made.
	 */
	private void getWatchedItems(boolean refresh) {
		if (refresh) {
			ApiManager.getCacheConfiguration().setForceRefresh("get_watched_items");
		}
		api.get_watched_items(new GetWatchedParamModel(ApiManager.getToken()),
					new CallbackBase<WatchedContainerModel>(getActivity(),
							getTargetFragment(), new RefreshCallback() {
								
								// Lets the callback drive the swipe spinner on and off during the
								// request.
								@Override
								public void setRefreshing(boolean param) {
									mSwipeRefreshLayout.setRefreshing(param);
								}

							}) {							
			@Override
			public void onSuccess(WatchedContainerModel watchedModel) {
				// Stores the response, rebuilds the map, then notifies the adapter; the adapter
				// must be notified after createList or it would draw stale groups.
				watchedContainerModel = watchedModel;
				createList();
				listAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void createList() {
		// Cleared first so categories that became empty do not stay as groups.
		listData.clear();
		// The empty-state text shows when there is no response yet or when all three lists are
		// empty.
		if (watchedContainerModel != null && (watchedContainerModel.NetProgram_Ids.size() != 0 || 
				watchedContainerModel.Actor_Ids.size() != 0 || watchedContainerModel.Venue_Ids.size() != 0)) {
			
			tvNoWatched.setVisibility(View.GONE);
			
			// Only non-empty categories become groups; for example, 2 programs, 0 persons and 1
			// venue give programs at position 0 and venues at position 1.
			if (watchedContainerModel.NetProgram_Ids.size()>0) 
				listData.put(getString(R.string.map_programs), watchedContainerModel.NetProgram_Ids);
			if (watchedContainerModel.Actor_Ids.size()>0) 
				listData.put(getString(R.string.map_persons), watchedContainerModel.Actor_Ids);
			if (watchedContainerModel.Venue_Ids.size()>0) 
				listData.put(getString(R.string.map_venues), watchedContainerModel.Venue_Ids);
			
			} else {
				tvNoWatched.setVisibility(View.VISIBLE);
			}
	}
	
	/**
	 * Group and Child are inner, non-static classes, which is why they are created with new
	 * ViewHolder().new Group() and new ViewHolder().new Child().
	 */
	private static class ViewHolder {		
		/**
		 * Header holder: the category title, shown upper-cased, and its item count.
		 */
		public class Group extends ViewHolder {
			public TextView tvGroupTitle;
			public TextView tvCountPrograms;											
		}
		/**
		 * Row holder: the title and subtitle, the preview and gradient images sized to
		 * Constants.pictureRatio, and the remove button.
		 */
		public class Child extends ViewHolder {
			public TextView tvTitle;
            public TextView tvSubTitle;
            public FixedRatioImageView ivPreview;
            public FixedRatioImageView ivGradient;
            public ImageView ivRemove;           
		}
	}

}
