package com.obrevik.imp.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.obrevik.imp.datamodels.gcm.query.NotiParamDataKey;
import com.obrevik.imp.datamodels.gcm.query.NotificationModel;
import com.obrevik.imp.datamodels.gcm.query.NuggetModel;

import java.util.List;

/**
 * ExpandableListAdapter for the notis ExpandableListView.
 */
public abstract class ExpListAdapterNotis extends BaseExpandableListAdapter {

	private LayoutInflater inflater = null;
	private final List<NotificationModel> notificationsList;
	private final int groupItemResId;
	private final int childItemResId;

	/**
	 * Instantiates a new exp list adapter notis.
	 * 
	 * @param context
	 *            the context
	 * @param notificationsList
	 *            the notificationsList
	 * @param groupItemResId
	 *            the group item res id
	 * @param childItemResId
	 *            the child item res id
	 */
	public ExpListAdapterNotis(Context context,	List<NotificationModel> notificationsList, int groupItemResId, int childItemResId) {
		this.notificationsList = notificationsList;
		this.groupItemResId = groupItemResId;
		this.childItemResId = childItemResId;
		inflater = (LayoutInflater) context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public NotificationModel getGroup(int groupPosition) {
		return notificationsList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return notificationsList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the notification's Noti_Id, not its position.
		return notificationsList.get(groupPosition).Noti_Id;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Object viewHolder;
		
		if (convertView == null) {
			convertView = inflater.inflate(groupItemResId, null);
			viewHolder = initGroupViewHolder(convertView);
			// 	Tag the view and hold reference to the view holder in the tag
			convertView.setTag(viewHolder);
		}
		else {
			// If the view is not null retrieve a reference to the view holder
			viewHolder = convertView.getTag();
		}
		
		setupGroupViewsInViewHolder(viewHolder, getGroup(groupPosition));
		return convertView;
	}

	@Override
	public NuggetModel getChild(int groupPosition, int childPosition) {
		NotificationModel params = notificationsList.get(groupPosition);
		// A new NuggetModel is built on every call. getChildId and getChildView each build their
		// own.
		NuggetModel nugget = new NuggetModel();
		
		// NotiType_Id 3 maps to EVENT, and every other value maps to PROGRAM.
		nugget.type = params.NotiType_Id == 3 ? NuggetModel.Type.EVENT : NuggetModel.Type.PROGRAM;
							
		// In array datasets, LIST_IDS and LIST_NAMES are parallel lists indexed by childPosition.
		// Ids arrive as Double and are truncated to int, for example 42.0 becomes 42.
		if (params.isDataSetArray()) {
			double double_id = (Double)params.getParamByKey(NotiParamDataKey.LIST_IDS).DataValues.get(childPosition);
			nugget.id = (int)double_id;
			nugget.name = (String)params.getParamByKey(NotiParamDataKey.LIST_NAMES).DataValues.get(childPosition);
		} 						
		else if (nugget.type == NuggetModel.Type.PROGRAM) {
			// A JSON number arrives as a Double here too.
			nugget.id = (int)(double)(Double)params.getParamByKey(NotiParamDataKey.ITEM_ID).DataValue;
			nugget.name = (String)params.getParamByKey(NotiParamDataKey.ITEM_NAME).DataValue;											
		}
		return nugget;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Rebuilds the child just to read its id.
		return getChild(groupPosition, childPosition).id;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		Object viewHolder;
		
		if (convertView == null) {
			convertView = inflater.inflate(childItemResId, null);
			viewHolder = initChildViewHolder(convertView);
			// 	Tag the view and hold reference to the view holder in the tag
			convertView.setTag(viewHolder);
		}
		else {
			// If the view is not null retrieve a reference to the view holder
			viewHolder = convertView.getTag();
		}
		
		setupChildViewsInViewHolder(viewHolder, getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null list or out-of-range group has no children. An array dataset has one child per
		// LIST_IDS value. Anything else has exactly one child.
		if (notificationsList == null || groupPosition >= notificationsList.size()) 
			return 0;
		else if (notificationsList.get(groupPosition).isDataSetArray())
			return notificationsList.get(groupPosition).getParamByKey(NotiParamDataKey.LIST_IDS).DataValues.size();
		return 1;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Inits the view holder.
	 *
	 * @param linearLayout the linear layout
	 * @return the object
	 */
	protected abstract Object initGroupViewHolder(View linearLayout);
	
	/**
	 * Inits the view holder.
	 *
	 * @param linearLayout the linear layout
	 * @return the object
	 */
	protected abstract Object initChildViewHolder(View linearLayout);
	
	/**
	 * Setup views in view holder.
	 *
	 * @param viewHolder the view holder
	 * @param groupTitle the group title
	 */
	protected abstract void setupGroupViewsInViewHolder(Object viewHolder, NotificationModel groupTitle);
	
	/**
	 * Setup views in view holder.
	 *
	 * @param viewHolder the view holder
	 * @param childObject the child object
	 */
	protected abstract void setupChildViewsInViewHolder(Object viewHolder, NuggetModel childObject);
}
