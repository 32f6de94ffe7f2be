/*
 * Holds one page of venue search hits, each a VenueContentModel, with the page count and total
 * item count.
 */
package com.obrevik.imp.datamodels.search;

import com.obrevik.imp.datamodels.venue.VenueContentModel;

import java.io.Serializable;
import java.util.List;

public class SearchVenueDataModel implements Serializable {
    public int pagecount;
    public int itemcount;
    public List<VenueContentModel> items;
}
