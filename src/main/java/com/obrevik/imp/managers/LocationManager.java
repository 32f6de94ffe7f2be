package com.obrevik.imp.managers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;

/**
 * Singleton that keeps the latest fix and its city. init() must run after PrefsManager.init(),
 * because the constructor reads the saved city.
 */
public class LocationManager implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	IMPLocationListener mapLocationListener;

	public static interface IMPLocationListener {
		public void onLocationChanged(Location location);
	}

	private static final String TAG = "location-updates-sample";

	/**
	 * Provides the entry point to Google Play services.
	 */
	GoogleApiClient googleApiClient;

	/**
	 * Stores parameters for requests to the FusedLocationProviderApi.
	 */
	LocationRequest locationRequest;

	/**
	 * Represents a geographical location.
	 */
	Location currentLocation;
	/**
	 * Restored from preferences at construction, so it can be non-null before any fix arrives. It
	 * is null if no city was ever stored.
	 */
	String currentCity;

	/**
	 * Gates startLocationUpdates() both in the constructor and in onConnected().
	 */
	Boolean mRequestingLocationUpdates;

	// milliseconds
	private static final int THIRTY_SEC = 1000 * 30;
	// Fastest rate for active location updates. Updates will never be more
	// frequent than this value
	private static final int FIVE_SEC = THIRTY_SEC / 6;

	Context context;

	private static LocationManager instance;

	private LocationManager(Context context) {
		this.context = context;
		currentCity = PrefsManager.getString(PrefsManager.CURRENT_CITY, null);

		// if we eanable we can turn of/on location monitoring on request
		mRequestingLocationUpdates = true;

		googleApiClient = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		// Create the LocationRequest object
		locationRequest = new LocationRequest();
		// Use high accuracy
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Set the update interval to x seconds
		locationRequest.setInterval(THIRTY_SEC);
		// Set the fastest update interval to x seconds
		locationRequest.setFastestInterval(FIVE_SEC);

		// connect() returns before the connection completes, so updates normally start from
		// onConnected().
		googleApiClient.connect();
		if (googleApiClient.isConnected() && mRequestingLocationUpdates) {
			startLocationUpdates();
		}
	}

	/**
	 * A second call throws. Every static accessor below assumes this has already run.
	 */
	public static void init(Context context) throws Exception {
		if (instance != null)
			throw new Exception("LocationManager already initialized!");
		instance = new LocationManager(context);
	}

	public static void setMapLocationListener(IMPLocationListener l) {
		instance.mapLocationListener = l;
	}

	public static Location getCurrentLocation() {
		return instance.currentLocation;
	}

	public static String getCurrentCity() {
		return instance.currentCity;
	}

	public static void setCurrentCity(String newCity) {
		instance.currentCity = newCity;
		PrefsManager.putString(PrefsManager.CURRENT_CITY, newCity);
	}

	@Override
	public void onConnected(Bundle bundle) {
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
				locationRequest, this);

		Log.i(TAG, "Connected to GoogleApiClient");

		// The last known location is used only until a real fix arrives, and it may itself be
		// null.
		if (currentLocation == null)
			currentLocation = LocationServices.FusedLocationApi
					.getLastLocation(googleApiClient);

		if (mRequestingLocationUpdates) {
			startLocationUpdates();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// The connection to Google Play services was lost for some reason. We
		// call connect() to
		// attempt to re-establish the connection.
		Log.i(TAG, "Connection suspended");
		// Reconnecting here keeps updates flowing after Play services drops the connection.
		googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Refer to the javadoc for ConnectionResult to see what error codes
		// might be returned in
		// onConnectionFailed.
		Log.i(TAG,
				"Connection failed: ConnectionResult.getErrorCode() = "
						+ result.getErrorCode());
	}

	public void onLocationChanged(Location location) {
		currentLocation = location;

		//save my currently located city
		if (currentLocation != null) {
			// The reverse geocode blocks on the network, so it runs off the callback thread.
			final Location fix = currentLocation;
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					saveMyCurrentCity(context, fix);
				}
			});
		}

		if (mapLocationListener != null && location != null)
			mapLocationListener.onLocationChanged(location);
	}

	private void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
				locationRequest, this);
	}

	/**
	 * Save my currently located city
	 * 
	 * @param context
	 * @param currentLoc
	 */

	private void saveMyCurrentCity(Context context, Location currentLoc) {
		if (ApiManager.checkNetwork()) {
			Geocoder geocoder = new Geocoder(context);
			List<Address> addresses;
			try {
				addresses = geocoder.getFromLocation(
						currentLoc.getLatitude(), currentLoc.getLongitude(), 1);
				if (addresses.size() > 0) {
					Address address = addresses.get(0);
					// getLocality() can be null; the stored city is then kept.
					String cityName = address.getLocality();
					if (cityName != null) {
						setCurrentCity(cityName);
					}
				}
			} catch (IOException e) {
				// On failure the previously stored city is kept.
				e.printStackTrace();
			}
		}

	}
}
