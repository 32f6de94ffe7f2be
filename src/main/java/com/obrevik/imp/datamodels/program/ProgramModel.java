/*
 * Serializable program record that bundles ids, counts, user flags, names, venue and auditorium, a
 * price range with its price list, an address, images and videos, creators and actors, and events
 * in one object; its list fields mix ArrayList and List types.
 */
package com.obrevik.imp.datamodels.program;

import com.obrevik.imp.datamodels.media.ImageModel;
import com.obrevik.imp.datamodels.media.VideoModel;
import com.obrevik.imp.datamodels.person.ActorModel;
import com.obrevik.imp.datamodels.purchase.PricesModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgramModel implements Serializable {

    public int NetProgram_Id;
    public int ProgramType_Id;
    public int ProgramSubtype_Id;
    public int FavoriteCount;
    public int WatchedCount;
    public int Venue_Id;
    public int NetAudit_Id;

    public boolean IsOnWishlist;
    public boolean IsWatched;
    public boolean IsFavorite;

    public String Name;
    public String NameURL;

    public String AuditName;
    
    public String VenueName;
    public String VenueNameURL;
    
    /**
     * MinPrice and MaxPrice are strings, while MinPriceNum holds the minimum as an int.
     */
    public String MinPrice;
    public String MaxPrice;
    public String Description;
    public String ShortDescription;
    public int MinPriceNum;
    public ArrayList<PricesModel> Prices;
    public AuditoriumAddressModel AuditAddress;
    public ArrayList<ImageModel> Images;
    public ArrayList<VideoModel> Videos;
    public List<ActorModel> Creators;
    public List<ActorModel> Actors;
    public List<ProgramEventModel> Events;
}
