/*
 * Holds one map marker for the maps utility clustering: a fixed position built from latitude and
 * longitude at construction, plus a name and description that VenueRenderer uses as the marker's
 * title and snippet.
 */
package com.obrevik.imp.ui.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Simple Marker to be render in cluster
 */
public class MapCluster implements ClusterItem {
    private LatLng position;
    private String name;
    private String description;
    public MapCluster(double lat, double lng, String name, String description) {
        position = new LatLng(lat, lng);
        this.name = name;
        this.description = description;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
