/* Stand-in for Google Play services' FusedLocationProviderApi (not served here): updates and the
 * last location come from the device's android.location.LocationManager (GPS and network). */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String TAG = "FusedLocationApi";

    /** What each fused listener has registered on the system, so a new request replaces it. */
    private final Map<LocationListener, Registration> registrations =
            new HashMap<LocationListener, Registration>();

    FusedLocationProviderApi() {
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        checkConnected(client);
        Registration old = registrations.remove(listener);
        if (old != null) {
            old.unregister();
        }
        android.location.LocationManager system = systemManager(client);
        Registration registration = new Registration(system);
        for (String provider : system.getAllProviders()) {
            if (!android.location.LocationManager.GPS_PROVIDER.equals(provider)
                    && !android.location.LocationManager.NETWORK_PROVIDER.equals(provider)) {
                continue;
            }
            // One system listener per provider: the system keys a registration by its listener.
            Forwarder forwarder = new Forwarder(listener);
            try {
                // Only the fastest interval is used, as the system's minimum time, with no minimum
                // distance; the request's priority and interval have no effect here, unlike the
                // fused provider, which takes them into account.
                system.requestLocationUpdates(provider, request.getFastestInterval(), 0f, forwarder,
                        Looper.getMainLooper());
                registration.forwarders.add(forwarder);
            } catch (SecurityException e) {
                Log.w(TAG, "No permission for provider " + provider, e);
            }
        }
        registrations.put(listener, registration);
    }

    /** The newest of the providers' last known locations, or null when none has one. */
    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        android.location.LocationManager system = systemManager(client);
        Location newest = null;
        for (String provider : system.getAllProviders()) {
            try {
                Location location = system.getLastKnownLocation(provider);
                // The newest fix by time is chosen across every provider the system lists; a
                // provider without permission is skipped with a warning.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "No permission for provider " + provider, e);
            }
        }
        return newest;
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static android.location.LocationManager systemManager(GoogleApiClient client) {
        return (android.location.LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    private static final class Registration {
        final android.location.LocationManager system;
        final List<Forwarder> forwarders = new ArrayList<Forwarder>();

        Registration(android.location.LocationManager system) {
            this.system = system;
        }

        void unregister() {
            for (Forwarder forwarder : forwarders) {
                system.removeUpdates(forwarder);
            }
        }
    }

    /** Passes the system's fixes on to the fused listener. */
    private static final class Forwarder implements android.location.LocationListener {
        private final LocationListener target;

        Forwarder(LocationListener target) {
            this.target = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            target.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
