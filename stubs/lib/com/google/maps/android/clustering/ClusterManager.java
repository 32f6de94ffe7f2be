/* Stand-in for android-maps-utils' ClusterManager (not served here): items at the very same
 * position form one cluster; the clusters are handed to the renderer whenever an item is added
 * or the camera changes, so markers exist without a real camera. */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {
    private final List<T> items = new ArrayList<T>();
    private ClusterRenderer<T> renderer;

    public ClusterManager(Context context, GoogleMap map) {
        renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        // The old renderer takes its markers off the map.
        this.renderer.onClustersChanged(Collections.<Cluster<T>>emptySet());
        this.renderer = renderer;
        cluster();
    }

    public void addItem(T item) {
        items.add(item);
        cluster();
    }

    /** Groups the items by position and has the renderer show the groups. */
    public void cluster() {
        Map<LatLng, StaticCluster<T>> byPosition = new LinkedHashMap<LatLng, StaticCluster<T>>();
        for (T item : items) {
            StaticCluster<T> cluster = byPosition.get(item.getPosition());
            if (cluster == null) {
                cluster = new StaticCluster<T>(item.getPosition());
                byPosition.put(item.getPosition(), cluster);
            }
            cluster.items.add(item);
        }
        renderer.onClustersChanged(new LinkedHashSet<Cluster<T>>(byPosition.values()));
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        cluster();
    }

    /** No cluster or item click listeners here, so the map's default handling goes on. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items = new ArrayList<T>();

        StaticCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
