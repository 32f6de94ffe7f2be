/*
 * Builds a help screen as an expandable list of two groups, contact and help, whose titles and
 * entries come from string array resources. prepareList fills the header list and the
 * header-to-children map. setExpandListView binds them through an anonymous ExpListAdapter and
 * keeps every group expanded. onChildClick maps each group and child position to an action, so
 * those positions must follow the order of entries in the string arrays: three in the contact
 * group and two in the help group. Three entries open WebViewFragment with a URL, one opens the
 * store page and one opens an email chooser.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.list.ExpListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 
 * Help section that contains all needed information for the client.
 * It is a list with 5 options.
 * One option calls the device email application with a predefined subject,
 * one opens the store page of the application,
 * the other options open a fragment which shows the appropriate information.
 *
 */

public class InformationFragment extends Fragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

	private ExpandableListView expListView;
	/**
	 * Maps each group title to its child entries; it holds a LinkedHashMap, so groups keep the
	 * order in which prepareList puts them.
	 */
	private HashMap<String, List<String>> listDataChild;
	private List<String> listDataHeader;
	private static final String EMAIL_INTENT_TYPE = "application/octet-stream";
	private static final String MAILTO = "mailto:";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_information, container, false);
		//change language
		IMPApplication.changeLanguage( UIManager.getLanguage());
		expListView = (ExpandableListView) v.findViewById(R.id.expandable);
		prepareList();
		setExpandListView();

		return v;
	}
	
	private void prepareList() {
		listDataHeader = new ArrayList<String>();
		listDataChild = new LinkedHashMap<String, List<String>>();

		/*
		 * Adding HEADERS data
		 */
		listDataHeader = Arrays.asList(getResources().getStringArray(R.array.information_headers));
		
		/*
		 * Adding CHILD data a list for contact us options
		 */
		List<String> contactMenu = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.information_contact)));

		/*
		 * List for help options
		 */
		List<String> helpMenu = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.information_help)));
		
		/*
		 *  putting each child to header list
		 */
		listDataChild.put(listDataHeader.get(0), contactMenu); 
		// information_headers needs at least two entries, or get(1) throws
		// IndexOutOfBoundsException; if the two headers were equal strings they would share one
		// key, and helpMenu would replace contactMenu.
		listDataChild.put(listDataHeader.get(1), helpMenu); // Header, Child data
	}

	private void setExpandListView() 
	{
		// Only the map and the two layouts are passed; the adapter makes holders through the init
		// methods and fills them through the setup methods.
		ExpListAdapter<String, String> listAdapter = new ExpListAdapter<String, String>( getActivity(), listDataChild, R.layout.listgroup_information, R.layout.listitem_information) {
			@Override
			protected Object initChildViewHolder( View vView) {
				ViewHolder vhm = new ViewHolder();
				// Child and Group are inner classes, so each needs an enclosing ViewHolder
				// instance, made here only for that.
				final ViewHolder.Child vhCh = vhm.new Child();
				vhCh.tvTitle = ( TextView) vView.findViewById( R.id.tv_listitem_information);
				vhCh.ivIcon = (ImageView) vView.findViewById( R.id.iv_logo);
				
				return vhCh;
			}

			@Override
			protected void setupGroupViewsInViewHolder( Object oViewHolder, String sGroup) {
				ViewHolder.Group vhGroup = (ViewHolder.Group) oViewHolder;
				
				// toUpperCase() without a locale uses the default locale, e.g. "help" shows as
				// "HELP".
				vhGroup.tvGroupTitle.setText( sGroup.toUpperCase());
			}

			@Override
			protected void setupChildViewsInViewHolder( Object oViewHolder, String sChild, int nChildPosition) 
			{
				ViewHolder.Child vhCh = (ViewHolder.Child) oViewHolder;
					
	    		vhCh.tvTitle.setText(sChild.toUpperCase());
	    		// The icon view in the item layout is hidden for every child.
	    		vhCh.ivIcon.setVisibility(View.GONE);
			}

			@Override
			protected Object initGroupViewHolder( View vView) 
			{

				ViewHolder vhm = new ViewHolder();
				final ViewHolder.Group vhGroup = vhm.new Group();
				vhGroup.tvGroupTitle =  ( TextView) vView.findViewById( R.id.tv_listgroup_information);
				return vhGroup;
			}
		};

		// Child taps go to onChildClick below.
		expListView.setOnChildClickListener( this);
		expListView.setAdapter(listAdapter);
		
		// Groups are expanded after setAdapter, since expanding needs the adapter's groups in
		// place.
		for ( int i = 0; i < listDataHeader.size(); i++) {
			expListView.expandGroup( i);
		}
		
		expListView.setOnGroupCollapseListener( new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse( int nHeaderPosition)
			{
				// Expanding again as soon as a group collapses keeps every group open, so tapping
				// a header has no lasting effect.
				expListView.expandGroup( nHeaderPosition);
			}
	    	});
		
		// A null indicator removes the expand/collapse arrow from the group rows.
		expListView.setGroupIndicator(null);
	}

	@Override
	public boolean onGroupClick( ExpandableListView parent, View v, int groupPosition, long id) {
		return false;
	}

	@Override
	public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		
		if ( groupPosition == 0 ) {
			// Contact group: 0 opens the contact page, 1 the store page and 2 the email chooser.
			switch ( childPosition ) {
			/**
			 * Contact us
			 * webview
			 */
			case 0:
				Bundle args = new Bundle();
				// WebViewFragment reads its URL from the "information" argument.
				args.putString( "information", getResources().getString(R.string.info_url_contact));
				
				FragmentManager fm = getFragmentManager();
				WebViewFragment webViewFragment = new WebViewFragment();
				
				webViewFragment.setArguments( args);
		
				// The four animations are enter, exit, pop-enter and pop-exit; adding the
				// transaction to the back stack lets Back return to this list.
				fm.beginTransaction().setCustomAnimations( R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left).replace( R.id.content_frame, webViewFragment).addToBackStack(webViewFragment.getClass().getName()).commit();
				break;
			/**
			 * Recommend this application
			 * go to Google Play Store
			 */
			case 1:
				final String appPackageName = this.getActivity().getPackageName(); // getPackageName() from Context or Activity object
			    startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				break;
			/**
			 * Contact us Email
			 */
			case 2:
				Intent emailIntent = new Intent( Intent.ACTION_SEND);
				emailIntent.setData( Uri.parse( MAILTO));
				emailIntent.setType( EMAIL_INTENT_TYPE);
				// Recipient and subject come from string resources, and the chooser lets the user
				// pick the mail app.
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.msg_email_address) });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.msg_email_subject));
				startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.msg_email_chooser_title)));
				break;
			}
		} else if ( groupPosition == 1 )
		{
			// Help group: 0 opens the customer page and 1 the terms page, both in WebViewFragment,
			// as with the contact page.
			switch ( childPosition )
			{
			/**
			 * Customer
			 * webview
			 */
			case 0:
				Bundle args = new Bundle();
				args.putString( "information", getResources().getString(R.string.info_url_customer));
				
				FragmentManager fm = getFragmentManager();
				WebViewFragment webViewFragment = new WebViewFragment();
				
				webViewFragment.setArguments(args);
		
				fm.beginTransaction().setCustomAnimations( R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left).replace( R.id.content_frame, webViewFragment).addToBackStack(webViewFragment.getClass().getName()).commit();
				break;
			case 1:
				/**
				 * TnC
				 */
				args = new Bundle();
				args.putString( "information", getResources().getString(R.string.info_url_tnc));
				
				fm = getFragmentManager();
				webViewFragment = new WebViewFragment();
				
				webViewFragment.setArguments(args);
		
				fm.beginTransaction().setCustomAnimations( R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left).replace( R.id.content_frame, webViewFragment).addToBackStack(webViewFragment.getClass().getName()).commit();
				break;
			}
		}

		// Returning false reports the click as not consumed.
		return false;
	}

	/**
	 * Base for the two holder kinds; the adapter passes holders as Object, and the setup methods
	 * cast them back to Child or Group.
	 */
	private static class ViewHolder {
		public class Child extends ViewHolder {
			public TextView tvTitle;
			public ImageView ivIcon;
		}

		public class Group extends ViewHolder {
			public TextView tvGroupTitle;
		}
	}
}
