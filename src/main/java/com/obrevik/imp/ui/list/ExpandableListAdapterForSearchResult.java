/*
 * Feeds an Android expandable list with search results: each key of the supplied map is a group
 * header, and its list holds that group's result objects. A group's position is the index of its
 * key in the map's key-set array, so getGroup, getChild, getGroupView and the child binding all
 * depend on the map's iteration order staying the same while the adapter is in use. Each group
 * shows at most maxChildrenItems result rows, plus one extra "show all" row when its list is
 * longer. getChildrenCount and getChildType together decide which kind of row each position gets,
 * and getChildView inflates or reuses the matching layout through a view holder stored in the
 * view's tag.
 */
package com.obrevik.imp.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.person.PersonModel;
import com.obrevik.imp.datamodels.venue.VenueContentModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.view.FixedRatioImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapterForSearchResult extends BaseExpandableListAdapter {

	private final Context context;
	/**
	 * Maps each group title to its result list; lists are read by position, and the simple-row
	 * binding below casts them to ArrayList.
	 */
	private final HashMap<String, List> expandableListData;
	private LayoutInflater inflater = null;
	/**
	 * Number of result rows shown per group before the show-all row stands in for the rest.
	 */
	private final int maxChildrenItems;

	public ExpandableListAdapterForSearchResult(Context context, HashMap<String, List> expandableListData, int numberItemsToMax) {
		this.context = context;
		this.expandableListData = expandableListData;
		maxChildrenItems = numberItemsToMax;
		// The inflater is fetched once from the context and reused for every group and child view.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// For the show-all position this returns the real result at that index, which exists
		// because that row is only added when the list is longer than the limit.
		return this.expandableListData.get(expandableListData.keySet().toArray()[groupPosition]).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


		// The row kind depends only on the position, so the show-all row always sits at index
		// maxChildrenItems.
		int viewType = getChildType(groupPosition, childPosition);
		switch (ViewType.getViewTypeByValue(viewType)) {
			case VIEW_TYPE_SIMPLE_CELL:
				convertView = setSimpleViews(groupPosition,childPosition, convertView, parent);
				break;
			case VIEW_TYPE_SHOW_ALL_CELL:
				convertView = setShowAllViews(groupPosition,childPosition, convertView, parent);
				break;
			default:
				break;
		}
		return convertView;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		ViewType type = ViewType.VIEW_TYPE_SHOW_ALL_CELL;
		// Example with a limit of 3: positions 0 to 2 are simple rows and position 3 is the
		// show-all row.
		if(childPosition < maxChildrenItems) {
			type = ViewType.VIEW_TYPE_SIMPLE_CELL;
		}
		return ViewType.getViewTypeValue(type);
	}

	@Override
	public int getChildTypeCount() {
		// The values from getViewTypeValue are ordinals, so they stay in the range 0 to this count
		// minus one, and the list keeps a separate recycling pool for each kind.
		return ViewType.values().length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int childrenCount = 0;
		Object[] keyArray = this.expandableListData.keySet().toArray();
		// A position beyond the number of keys yields zero children instead of a lookup.
		if(groupPosition < keyArray.length) {
			childrenCount = this.expandableListData.get(keyArray[groupPosition]).size();
		}

        // Example: a limit of 3 with 5 results gives 4 rows, the last being show-all; exactly 3
        // results gives 3 rows and no show-all row.
        if(childrenCount > maxChildrenItems) {
            //+1 for the ShowAll button cell
            childrenCount = maxChildrenItems+1;
        }

		return childrenCount;
	}


	@Override
	public Object getGroup(int groupPosition) {
		return this.expandableListData.get(expandableListData.keySet().toArray()[groupPosition]);
	}

	@Override
	public int getGroupCount() {
		return this.expandableListData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent)
	{

		ViewHolder.Group itemHolder;

		// A fresh header is inflated without a parent and gets an empty holder in its tag; the
		// holder's views are looked up again on every call below, for new and reused headers
		// alike.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listgroup_search_result, null);
			ViewHolder holder = new ViewHolder();
			itemHolder = holder.new Group();
			convertView.setTag(itemHolder);
		}else {
			itemHolder = (ViewHolder.Group) convertView.getTag();
		}

		itemHolder.tvGroupTitle  = (TextView) convertView.findViewById(R.id.tvGroupTitle);
		itemHolder.tvCountPrograms  = (TextView) convertView.findViewById(R.id.tv_search_result_count);

		itemHolder.tvGroupTitle.setText((String) this.expandableListData.keySet().toArray()[groupPosition]);
		// The count shows the full size of the group's list, not the capped number of visible
		// rows.
		itemHolder.tvCountPrograms.setText(Integer.valueOf(
                this.expandableListData.get(this.expandableListData.keySet().toArray()[groupPosition]).size()).toString());

		return convertView;
	}


	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift whenever the map's contents change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/*--------- View Holder-----------*/
	public class ViewHolder{

		public class SimpleChildViewHolder extends ViewHolder{
			public TextView tvChildTitle;
			public TextView tvChildSubtitle;
			public FixedRatioImageView ivChildImage;
			public FixedRatioImageView ivGradient;
		}

		public class Group extends ViewHolder{
			public TextView tvGroupTitle;
			public TextView tvCountPrograms;
		}

		public class ShowAllChildViewHolder extends ViewHolder{
			public TextView tvMessage;
		}
	}

	/*--------- View Type-----------*/
	private enum ViewType {
		VIEW_TYPE_SIMPLE_CELL,
		VIEW_TYPE_SHOW_ALL_CELL;

		public static int getViewTypeValue(ViewType viewType) {
			// Relies on declaration order: 0 is the simple cell and 1 the show-all cell, matching
			// getViewTypeByValue, so reordering the constants must keep both methods in step.
			return viewType.ordinal();
		}

		public static ViewType getViewTypeByValue(int value) {
			// Values other than 0 and 1 fall back to the simple cell.
			ViewType type = VIEW_TYPE_SIMPLE_CELL;
			switch (value) {
			case 0:
				type = VIEW_TYPE_SIMPLE_CELL;
				break;
			case 1:
				type = VIEW_TYPE_SHOW_ALL_CELL;
				break;
			default:
				break;
			}
			return type;
		}
	}

	/*--------- Set View Items------------*/
	private View setSimpleViews(int groupPosition, int childPosition, View view, ViewGroup parent) {
		ViewHolder.SimpleChildViewHolder holder;
		// New rows are inflated against the parent for layout params but not attached. Both images
		// get the shared picture ratio only here, at creation, because a reused row keeps it.
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_all_in, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			holder = viewHolder.new SimpleChildViewHolder();
			holder.tvChildTitle = (TextView) view.findViewById(R.id.tvListItemTitle);
			holder.tvChildSubtitle = (TextView) view.findViewById(R.id.tvListItemSubtitle);
			holder.ivChildImage = (FixedRatioImageView) view.findViewById(R.id.ivListItemImage);
			holder.ivGradient = (FixedRatioImageView) view.findViewById(R.id.ivGradient);
			holder.ivChildImage.setTargetRatio(Constants.pictureRatio);
			holder.ivGradient.setTargetRatio(Constants.pictureRatio);

			view.setTag(holder);
		} else {
			// The list recycles views per child type, so a reused view reaching this branch
			// carries the holder set in the branch above.
			holder = (ViewHolder.SimpleChildViewHolder) view.getTag();
		}
		setSimpleChildLayoutViewsData(groupPosition,childPosition,holder);
		return view;
	}

	private View setShowAllViews(int groupPosition, int childPosition, View view, ViewGroup parent) {
		ViewHolder.ShowAllChildViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_show_all_items, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			holder = viewHolder.new ShowAllChildViewHolder();
			holder.tvMessage = (TextView) view.findViewById(R.id.tvShowAllItems);
			view.setTag(holder);
		} else {
			holder = (ViewHolder.ShowAllChildViewHolder) view.getTag();
		}
		setShowAllChildLayoutViewsData(holder);
		return view;
	}

	private void setSimpleChildLayoutViewsData(int groupPosition, int childPosition, ViewHolder.SimpleChildViewHolder holder)	{

		// The cast requires the group's list to be an ArrayList.
		ArrayList childList = (ArrayList) expandableListData.get(expandableListData.keySet().toArray()[groupPosition]);

		String title = null;
		String subTitle = null;
		String url = null;
		// The kind of result decides the texts. A person shows last name then first name with an
		// empty subtitle, an event shows its name and venue name, and a venue shows its server
		// name and city. Any other object leaves the title, subtitle and url null.
		if(childList.get(childPosition) instanceof  PersonModel) {
			PersonModel person = ((PersonModel) childList.get(childPosition));
			title = String.format("%s %s",person.LastName, person.FirstName);
			subTitle = "";
			// A person gets an image only when it has a default image whose url field is
			// non-empty; the thumbnail URL is what gets displayed.
			if(person.default_image != null && !person.default_image.url.equals("")) {
				url = ((PersonModel) childList.get(childPosition)).default_image.ThumbURL;
			}
		}else if(childList.get(childPosition) instanceof EventModel) {
			EventModel program = ((EventModel) childList.get(childPosition));
			title = program.Name;
			subTitle = program.VenueName;
			url = program.ThumbURL;
		}else if(childList.get(childPosition) instanceof VenueContentModel) {
			VenueContentModel venue = ((VenueContentModel) childList.get(childPosition));
			title = venue.ServerName;
			subTitle = venue.City;

			// Venues need only a default image; their url field is not checked for emptiness.
			if(venue.default_image != null) {
				url = venue.default_image.ThumbURL;
			}
		}

		holder.tvChildTitle.setText(title);
		holder.tvChildSubtitle.setText(subTitle);
		// The screen width is appended to the image url; without a url no image is shown.
		PictureManager.getUIL().displayImage(url == null ? null : url+ApiManager.getScreenSizeWidth(), holder.ivChildImage,
                PictureManager.getDIO());
	}

	private void setShowAllChildLayoutViewsData(ViewHolder.ShowAllChildViewHolder holder)	{
		// The message comes from string resources and does not depend on the group or on how many
		// results are hidden.
		holder.tvMessage.setText(context.getResources().getString(R.string.show_all_items));
	}
}
