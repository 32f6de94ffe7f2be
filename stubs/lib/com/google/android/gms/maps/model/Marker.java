/* Stand-in for Google Maps' Marker (Play services, not served here): a marker placed on the
 * stand-in GoogleMap, made by GoogleMap.addMarker. */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> owner;
    private final LatLng position;
    private final String title;
    private final String snippet;

    /** Used by GoogleMap.addMarker; owner is the map's marker list that remove() takes it from. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Takes the marker off its map. */
    public void remove() {
        owner.remove(this);
    }
}
