package com.obrevik.imp.datamodels.venue;

import java.util.HashMap;

/**
 * get_venue_list result: one entry, "venue_list", holding the venues keyed by their id.
 */
public class VenueContainerModel extends HashMap<String, HashMap<String, VenueModel>> {
}
