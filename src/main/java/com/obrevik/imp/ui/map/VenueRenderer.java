/*
 * Draws MapCluster items on a Google map through the maps utility clustering renderer. A single
 * item becomes a marker titled with its name, with its description as the snippet. A group of two
 * or more becomes one cluster marker whose title joins the item count with the venue string
 * resource.
 */
package com.obrevik.imp.ui.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.obrevik.imp.R;

public class VenueRenderer extends DefaultClusterRenderer<MapCluster> {
	private final IconGenerator mIconGenerator;
    private Context context;

	public VenueRenderer(Context context, GoogleMap map,ClusterManager clusterManager) {
		super(context, map, clusterManager);
        this.context = context;
		mIconGenerator = new IconGenerator(context);
	}

	@Override
	protected void onBeforeClusterItemRendered(MapCluster item, MarkerOptions markerOptions) {
		markerOptions.title(item.getName())
				.snippet(item.getDescription());
	}
	
	@Override
	protected void onBeforeClusterRendered(Cluster<MapCluster> cluster, MarkerOptions markerOptions) {	
		super.onBeforeClusterRendered(cluster, markerOptions);
		// The super call sets the default cluster marker first; the title then reads, for example,
		// the count 3, a space, and the localized venue word.
		markerOptions.title(cluster.getSize() + " " +context.getResources().getString(R.string.venue));
	}
	
	@Override
	protected boolean shouldRenderAsCluster(Cluster cluster) {
		// A cluster holding exactly one item is drawn as that item's own marker.
		return cluster.getSize() > 1;
	}
}
