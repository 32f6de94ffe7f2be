package com.obrevik.imp.ui.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.obrevik.imp.R;

import java.util.List;
import java.util.Map;

/**
 * Expandable adapter over a map from group key to children. Group order is the map's iteration
 * order, so the map needs a stable order. Subclasses create and bind the view holders.
 */
public abstract class ExpListAdapter<G,C> extends BaseExpandableListAdapter {
	
	private LayoutInflater inflater = null;
	private Context context;
	private Map<G, List<C>> dataSource;
	private final int groupItemResId;
	private final int childItemResId;
	
	public ExpListAdapter(Context context,
			Map<G, List<C>> dataSource,
			int groupItemResId,
			int childItemResId) {
		this.context = context;
		// Kept by reference. The caller mutates the map and then calls notifyDataSetChanged.
		this.dataSource = dataSource;
		this.groupItemResId = groupItemResId;
		this.childItemResId = childItemResId;
		
		inflater = (LayoutInflater) context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public G getGroup(int groupPosition) {
		// Copies the key set to an array on every call, so each lookup costs time proportional to
		// the number of groups.
		Object[] groupArray = dataSource.keySet().toArray();
		Object group = null;
		// An out-of-range position is logged and yields null instead of throwing.
		try {
			group = groupArray[groupPosition];
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.d("Exception", "getGroup "+e);
		}
		return (G)group;
	}

	@Override
	public int getGroupCount() {
		return dataSource.keySet().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, consistent with hasStableIds returning false.
		return groupPosition;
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
		// Applied on every bind, new or recycled, after the subclass setup.
		convertView.setBackgroundColor(this.context.getResources().getColor(R.color.header));
		return convertView;
	}

	@Override
	public C getChild(int groupPosition, int childPosition) {
		Object[] groupArray = dataSource.keySet().toArray();
		// Unlike getGroup, an out-of-range group index throws here.
		return dataSource.get(groupArray[groupPosition]).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
				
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
		
		// Passes groupPosition, not childPosition, as the position argument.
		setupChildViewsInViewHolder(viewHolder, getChild(groupPosition, childPosition), groupPosition);
		
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Object[] groupArray = dataSource.keySet().toArray();
		// A group index beyond the keys reports zero children.
		if (groupArray.length > groupPosition)
			return dataSource.get(groupArray[groupPosition]).size();
		else
			return 0;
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
	protected abstract void setupGroupViewsInViewHolder(Object viewHolder, G groupTitle);
	
	/**
	 * Setup views in view holder.
	 *
	 * @param viewHolder the view holder
	 * @param childObject the child object
	 * @param position the group position
	 */
	protected abstract void setupChildViewsInViewHolder(Object viewHolder, C childObject, int position);

}
