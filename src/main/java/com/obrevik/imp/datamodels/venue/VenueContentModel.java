/*
 * Venue record with address, contact details, images and the user's favorite and watch state.
 */
package com.obrevik.imp.datamodels.venue;

import com.obrevik.imp.datamodels.media.ImageModelMain;

import java.io.Serializable;
import java.util.List;

public class VenueContentModel implements Serializable {

    /**
     * Creator and Owner are ints here, while SearchVenueContentModel holds them as strings.
     */
    public int Creator;
    public String Country;
    public String Address;
    public String CoordX;
    public int Owner;
    public String ServerName;
    public String LastMod;
    public String Zip;
    public String Website;
    public String Email;
    public String Phone;
    public String CoordY;
    public String Custom;
    public String name_url;
    public String url;
    public String Venue_Id;
    public ImageModelMain default_image;
    public String SystemType;
    public String City;
    public String Flags;
    public int sortOrder;
    /**
     * Images are a list here, where SearchVenueContentModel uses a map keyed by string.
     */
    public List<ImageModelMain> images;

    public boolean IsWatched;
    public boolean IsFavorite;
    public int FavoriteCount;

}
