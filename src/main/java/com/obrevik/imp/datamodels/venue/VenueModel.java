/*
 * Venue list entry with location, images, counts, sort positions and favorite and watch state.
 */
package com.obrevik.imp.datamodels.venue;

import java.io.Serializable;
import java.util.ArrayList;

public class VenueModel implements Serializable {
    public boolean fixed;
    public int sortOrderFixed;
    public int id;
    /**
     * SystemType is an int here but a string in VenueContentModel and VenueDetailModel.
     */
    public int SystemType;
    public float lat;
    public String imageLarge;
    public float lng;
    public ArrayList<String> images;
    public ArrayList<String> originalImages;
    public String name;
    public String name_url;
    public String city;
    public String country;
    public int cnt;
    public String zip;
    public String address;
    public int sortOrder;
    public boolean IsFavorite;
    public boolean IsWatched;
    public int FavoriteCount;
    public int WatchedCount;
}
