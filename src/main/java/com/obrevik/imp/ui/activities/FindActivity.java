/*
 * Shows the venues that have events on a two-tab screen: a list tab and a Google map tab with
 * clustered venue markers. onCreate reads the venue list, event list and program flag from
 * ObjectTransferManager and filters the venues. It then builds the tabs, whose map fragment starts
 * at the first venue's position, and asks for the map asynchronously; onMapReady then wires the
 * info windows, clustering and click handling. While the activity is started, a location listener
 * recenters the map once, on the first location fix, to fit both the device and every shown venue.
 */
package com.obrevik.imp.ui.activities;

import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.obrevik.imp.R;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.venue.VenueModel;
import com.obrevik.imp.managers.LocationManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.fragments.FindFragment;
import com.obrevik.imp.ui.fragments.FindListFragment;
import com.obrevik.imp.ui.map.MapCluster;
import com.obrevik.imp.ui.map.VenueRenderer;
import com.obrevik.imp.ui.navigation.SandwichMenu;
import com.obrevik.imp.ui.navigation.SlidingTabAdapter;
import com.obrevik.imp.ui.navigation.SlidingTabLayout;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.List;

public class FindActivity extends ActionBarActivity implements OnMapReadyCallback{

	/**
	 * Zoom used for every single-point camera position, both for the device location and for the
	 * first venue.
	 */
	private static final int ZOOM_LEVEL = 12;

	private MapFragment mapFragment;
	private Toolbar toolbar;
	private Location currentLocation;
	/**
	 * Cleared after the first bounds-based recentering, so later location updates no longer move
	 * the camera.
	 */
	private boolean isMyFirstLocation = true;
	/**
	 * Built in setupGoogleMap and passed to MapFragment.newInstance; drawMyMarker later writes a
	 * camera into this same object.
	 */
	private GoogleMapOptions googleMapOptions;
	/**
	 * Stays null until onMapReady runs; drawMyMarker checks it to tell whether the map is ready
	 * yet.
	 */
	private GoogleMap googleMap;

	/**
	 * Reassigned to the filtered list in setVenueListOnGoogleMap, so the info-window click handler
	 * searches only venues that have events and valid coordinates.
	 */
	public List<VenueModel> venueList;
	public List<EventModel> eventList;
	private List<VenueModel> reducedVenueList;
	public boolean isProgram;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);

		getListsFromTransferManager();

		// A missing list leaves the screen with nothing to show, so the activity backs out instead
		// of building the tabs.
		if(venueList == null || eventList == null) {
			super.onBackPressed();
		} else {
			// Must run before initSlidingLayout, because getMapFragment reads reducedVenueList to
			// place the initial camera.
			setVenueLists();
			initSlidingLayout();
			// mapFragment is created inside initSlidingLayout, so this call depends on the
			// previous line having run.
			setVenueListOnGoogleMap(reducedVenueList);
			Utils.redirectToFragment(this, savedInstanceState, new FindFragment());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		initView();
		// Set again on each start, because onStop detaches it.
		if (reducedVenueList != null) {
			setMapLocationListener();
		}
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		// Detaches the listener so location updates stop calling drawMyMarker while the activity
		// is not visible.
		LocationManager.setMapLocationListener(null);
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Uses the toolbar that initView assigns in onStart.
		Utils.initOptionsMenu(this, toolbar);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Initializes the user interface elements.
	 */
	private void initView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		Utils.initToolbar(this, this, toolbar);
		SandwichMenu menu = new SandwichMenu(this, this, getWindow().getDecorView().findViewById(android.R.id.content), toolbar);
		menu.getActionBarDrawerToggle().syncState();
	}

	/**
	 * Initialize the map location change listener, which notifies the parent activity about location changes.
	 */
	private void setMapLocationListener(){
		LocationManager.setMapLocationListener(new LocationManager.IMPLocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// Reads the manager's current location rather than the callback argument.
				currentLocation = LocationManager.getCurrentLocation();
				drawMyMarker();
			}
		});
	}

	/**
	 * Initializes view pager and tab layout.
	 */
	private void initSlidingLayout(){
		List<Fragment> fragments = addSlidingFragments();
		List<String> tabTitles = Utils.filterStringArray(this, getResources().getStringArray(R.array.sliding_tabs_title_find));
		PagerAdapter pagerAdapter = new SlidingTabAdapter(getFragmentManager(), fragments, tabTitles);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerFind);
		viewPager.setAdapter(pagerAdapter);
		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayoutFind);
		slidingTabLayout.setViewPager(viewPager);
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_primary));
	}

	/**
	 * Fills the reduced venue list just from the venues where events occur.
	 */
	private void setVenueLists(){
		List<String> eventVenues = new ArrayList<>();
		reducedVenueList = new ArrayList<>();
		// First pass collects the distinct venue names that events refer to, e.g. events at A, A,
		// B give [A, B].
		for(int i = 0;i < eventList.size(); i++){
			if(!eventVenues.contains(eventList.get(i).VenueName)){
				eventVenues.add(eventList.get(i).VenueName);
			}
		}
		for(int i=0; i<eventVenues.size(); i++){
			for(int j=0; j<venueList.size(); j++){
				if(eventVenues.get(i).equals(venueList.get(j).name)){
					VenueModel venueModel = venueList.get(j);
					// A venue whose latitude or longitude is exactly 0 is skipped, e.g. B at (0,
					// 19) is dropped, leaving only A. Duplicate venue names in venueList are each
					// added.
					if(venueModel.lat != 0 && venueModel.lng != 0){
						reducedVenueList.add(venueModel);
					}
				}
			}
		}
	}

	/**
	 * Prepares the GoggleMap and fires the mapFragment GoogleMap ready listener method.
	 * 
	 * @param venueList venues to show on the map
	 */
	private void setVenueListOnGoogleMap(List<VenueModel> venueList){
		this.venueList = venueList;
		if(this.venueList != null) {
			mapFragment.getMapAsync(this);
		}
	}

	/**
	 * Centers the map to the bounds of the device location and the venues, once the location is fetched.
	 */
	private void drawMyMarker() {
		if(currentLocation == null || googleMap == null) {
			// Before a location fix or before the map is ready, only the options' camera is set to
			// the first venue; an empty list leaves it unchanged.
			if(!reducedVenueList.isEmpty()) {
				googleMapOptions.camera(CameraPosition.fromLatLngZoom(
						new LatLng(reducedVenueList.get(0).lat, reducedVenueList.get(0).lng), ZOOM_LEVEL));
			}
		} else if(isMyFirstLocation) {
			// The 100 is padding in pixels around the bounds of the device location and all
			// venues.
			mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(searchBound(), 100));
			isMyFirstLocation = false;
		} 
	}

	/**
	 * Inserts max, min location to LatLngBounds.
	 * 
	 * @return location parameters of the map, which is used to center the map.
	 */
	private LatLngBounds searchBound(){
		// Both corners start at the device location, so the bounds always include it and are valid
		// even with no venues.
		double maxLat = currentLocation.getLatitude();
		double maxLng = currentLocation.getLongitude();
		double minLat = currentLocation.getLatitude();
		double minLng = currentLocation.getLongitude();
		// Widens the box with each venue, e.g. device (47.5, 19.0) and venue (47.6, 18.9) give
		// south-west (47.5, 18.9) and north-east (47.6, 19.0).
		for(int i=0; i<reducedVenueList.size(); i++){
			if(maxLat < reducedVenueList.get(i).lat){
				maxLat = reducedVenueList.get(i).lat;
			} if(minLat > reducedVenueList.get(i).lat){
				minLat = reducedVenueList.get(i).lat;
			} if(maxLng < reducedVenueList.get(i).lng){
				maxLng = reducedVenueList.get(i).lng;
			}if(minLng > reducedVenueList.get(i).lng){
				minLng = reducedVenueList.get(i).lng;
			}
		}
		return new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
	}

	/**
	 * Collects all sliding fragments.
	 * 
	 * @return sliding fragment list
	 */
	private List<Fragment> addSlidingFragments() {
		List<Fragment> fragments = new ArrayList<>();
		mapFragment = getMapFragment();
		// add FindListFragment fragment
		fragments.add(Fragment.instantiate(this, FindListFragment.class.getName()));
		// add map fragment
		fragments.add(mapFragment);

		return fragments;
	}

	/**
	 * Reads the venueList, eventList and program flag from the ObjectTransferManager.
	 */
	private void getListsFromTransferManager(){
		venueList = (List<VenueModel>) ObjectTransferManager.getTypedObject(Constants.VENUE_LIST);
		eventList = (List<EventModel>) ObjectTransferManager.getTypedObject(getString(R.string.map_events));
		try{
			// Unboxing a missing flag throws NullPointerException, which is handled by backing out
			// of the activity.
			isProgram = (Boolean) ObjectTransferManager.getTypedObject(Constants.INTENT_ISPROGRAM);
		}catch(NullPointerException e){
			onBackPressed();
		}
	}

	private MapFragment getMapFragment() {
		setupGoogleMap();
		// Falls back to the first venue when there is no location yet, and to the default camera
		// when the list is empty.
		if (currentLocation != null) {
			LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			googleMapOptions.camera(CameraPosition.fromLatLngZoom(currentLatLng, ZOOM_LEVEL));
		} else if (!reducedVenueList.isEmpty()){
			googleMapOptions.camera(CameraPosition.fromLatLngZoom(
					new LatLng(reducedVenueList.get(0).lat, reducedVenueList.get(0).lng), ZOOM_LEVEL));
		}
		return MapFragment.newInstance(googleMapOptions);
	}

	/**
	 * Google Map initialization.
	 */
	public void setupGoogleMap(){
		googleMapOptions = new GoogleMapOptions();
		googleMapOptions.compassEnabled(true);
		googleMapOptions.rotateGesturesEnabled(false);
		googleMapOptions.tiltGesturesEnabled(false);
		googleMapOptions.zoomControlsEnabled(true);
		googleMapOptions.mapType(GoogleMap.MAP_TYPE_NORMAL);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		// Turns on the map's own my-location layer, separate from the listener-driven recentering.
		googleMap.setMyLocationEnabled(true);
		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter(){
			@Override
			public View getInfoWindow(Marker marker) {
				// Returning a full view from getInfoWindow replaces the whole default window, so
				// getInfoContents returning null is not used for these markers.
				View infoWindow = getLayoutInflater().inflate(R.layout.layout_map_infowindow, null);

				TextView tvInfoVenueName = (TextView) infoWindow.findViewById(R.id.tvInfoWindowTitle);
				TextView tvInfoVenueAddress = (TextView) infoWindow.findViewById(R.id.tvInfoWindowAddress);

				tvInfoVenueName.setText(marker.getTitle());
				tvInfoVenueAddress.setText(marker.getSnippet());

				return infoWindow;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
		initCluster();
		setClickOnMarkers(googleMap);
	}

	private void initCluster() {
		ClusterManager<MapCluster> cluster = new ClusterManager<>(this, googleMap);
		VenueRenderer clusterRenderer = new VenueRenderer(this, googleMap, cluster);
		cluster.setRenderer(clusterRenderer);
		// The cluster manager receives camera changes so it can recluster on zoom, and it receives
		// marker clicks.
		googleMap.setOnCameraChangeListener(cluster);
		googleMap.setOnMarkerClickListener(cluster);
		setPoiFromVenueList(cluster);
	}

	private void setClickOnMarkers(GoogleMap googleMap) {
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Compares the marker title with venue names; each matching venue starts one venue
				// screen, with the venue name passed as the venue id extra.
				for(int i=0; i<venueList.size(); i++){
					if(marker.getTitle().equals(venueList.get(i).name)){
						VenueModel venueModel = venueList.get(i);
						Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
						intent.putExtra(Constants.INTENT_VENUEID_STR, venueModel.name);
						startActivity(intent);
					}
				}
			}
		});
	}

	private void setPoiFromVenueList(ClusterManager<MapCluster> cluster) {
		for (int i = 0; i < reducedVenueList.size(); i++) {
			VenueModel v = reducedVenueList.get(i);
			// Builds a two-line text of city and address, which MapCluster receives together with
			// the venue name and its coordinates.
			String address = String.format("%s\n%s", v.city, v.address);
			MapCluster clusterItem = new MapCluster(v.lat, v.lng, v.name, address);
			cluster.addItem(clusterItem);
		}
	}
}
