package com.obrevik.imp.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class CustomListAdapter.
 *
 * @param <T> the generic type
 */
public abstract class CustomListAdapter<T> extends ArrayAdapter<T> {
	
	/** The inflater. */
	private LayoutInflater inflater = null;
	
	/** The item res id. */
	private final int itemResId;
	
	/** The list. */
	private List<T> list;
	
	/** The view holders, by the position each one is set up for. */
	private Map<Integer, Object> viewHolders = new HashMap<Integer, Object>();
	
	/**
	 * Instantiates a new custom list adapter.
	 *
	 * @param context the context
	 * @param list the list
	 * @param itemResourceId the item resource id
	 */
	public CustomListAdapter(Context context, List<T> list,
			int itemResourceId) {
		// The same list is passed to ArrayAdapter and kept here. getCount and getItem read it
		// directly.
		super(context, itemResourceId, list);
		this.list = list;
		this.itemResId = itemResourceId;
		
		inflater = (LayoutInflater) context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public T getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object viewHolder;
		
		if (convertView == null) {
			// Inflated without a parent, so the root's layout params are not applied.
			convertView = inflater.inflate(itemResId, null);
			viewHolder = initViewHolder(convertView);
			// 	Tag the view and hold reference to the view holder in the tag
			convertView.setTag(viewHolder);
		}
		else {
			// If the view is not null retrieve a reference to the view holder
			viewHolder = convertView.getTag();
		}
		
		setupViewsInViewHolder(viewHolder, position, convertView);
		// A recycled holder leaves the position it was set up for before.
		viewHolders.values().remove(viewHolder);
		viewHolders.put(position, viewHolder);
		return convertView;
	}
	
	/**
	 * Inits the view holder.
	 *
	 * @param convertView the convert view
	 * @return the object
	 */
	protected abstract Object initViewHolder(View convertView);
	
	/**
	 * Setup views in view holder.
	 *
	 * @param viewHolder the view holder
	 * @param position the position
	 * @param convertView the row view
	 */
	protected abstract void setupViewsInViewHolder(Object viewHolder, int position, View convertView);
	
	/**
	 * Returns the holder now set up for that position, or null if no row shows it.
	 */
	public Object getViewHolder(int position) {
		return viewHolders.get(position);
	}

}
