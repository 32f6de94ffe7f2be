/* Stand-in for the nlopez "clusterer" library's Clusterable (not served here): a point that can
 * be clustered on a map. */
package io.nlopez.clusterer;

import com.google.android.gms.maps.model.LatLng;

public interface Clusterable {
    LatLng getPosition();
}
