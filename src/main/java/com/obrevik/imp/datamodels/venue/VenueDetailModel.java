/*
 * Full venue details, with image lists, description, contact data, counters and coordinates.
 */
package com.obrevik.imp.datamodels.venue;

import java.io.Serializable;
import java.util.List;

public class VenueDetailModel implements Serializable {

    public List<String> images;
    public String Flags;
    public String Website;
    public String imageLarge;
    public String Venue_Id;
    public String Owner;
    public String description;
    public String Zip;
    public String Address;
    public boolean IsFavorite;
    public boolean IsWatched;
    public int FavoriteCount;
    public String Custom;
    public String ServerName;
    public String Creator;
    public String City;
    public String SystemType;
    public List<String> originalImages;
    public int WatchedCount;
    public String LastMod;
    /**
     * Lat and Lng are floats, unlike the CoordX and CoordY strings of VenueContentModel.
     */
    public float Lat;
    public String Country;
    public String map;
    public String Phone;
    public float Lng;
    public String Email;
}
