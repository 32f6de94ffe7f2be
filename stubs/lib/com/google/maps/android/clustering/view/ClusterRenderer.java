/* Stand-in for android-maps-utils' ClusterRenderer (not served here): shows clusters on a map. */
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
    /** Replaces what is shown with these clusters. */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);
}
