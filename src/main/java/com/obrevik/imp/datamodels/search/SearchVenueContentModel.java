/*
 * Venue record as it appears in search results. Most values are strings, including the
 * coordinates, Creator, Owner and the venue id.
 */
package com.obrevik.imp.datamodels.search;

import com.obrevik.imp.datamodels.media.ImageModelMain;

import java.io.Serializable;
import java.util.Map;

public class SearchVenueContentModel implements Serializable {

    public String Country;
    public String Address;
    public String CoordX;
    public String ServerName;
    public String LastMod;
    public String Zip;
    public String Website;
    public String Email;
    public String Creator;
    public String Phone;
    public String CoordY;
    public String Custom;
    public String name_url;
    public String url;
    public String Venue_Id;
    public ImageModelMain default_image;
    public String SystemType;
    public String City;
    public String Owner;
    public String Flags;
    public int sortOrder;
    /**
     * Images are keyed by string here, while VenueContentModel keeps them in a list; default_image
     * is held apart from this map.
     */
    public Map<String, ImageModelMain> images;

}
