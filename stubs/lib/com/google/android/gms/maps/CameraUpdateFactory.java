/* Stand-in for Google Maps' CameraUpdateFactory (Play services, not served here). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    /**
     * Centres on the bounds, zoomed so that their larger span fills about one world width per
     * 2^zoom. The stand-in map has no size on screen, so the padding is not applied.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = span > 0 ? (float) (Math.log(360 / span) / Math.log(2)) : MAX_ZOOM;
        zoom = Math.max(0f, Math.min(MAX_ZOOM, zoom));
        return new CameraUpdate(CameraPosition.fromLatLngZoom(bounds.getCenter(), zoom));
    }
}
