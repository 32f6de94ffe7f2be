/*
 * Serializable full person record that gathers names and URLs, a default image plus an image list,
 * biography text, metadata strings, current and past program links, and the counts and flags for
 * watched and favourite status.
 */
package com.obrevik.imp.datamodels.person;

import com.obrevik.imp.datamodels.media.ImageModel;
import com.obrevik.imp.datamodels.media.ImageModelMain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonModel implements Serializable {

    /**
     * Actor_Id is a String here, while ActorModel and PersonParamModel use int ids, so comparisons
     * across them need conversion.
     */
    public String Actor_Id;
    public int sortOrder;
    public String FirstName;
    public String LastName;
    public String name_url;
    public String url;
    public ImageModelMain default_image;
    public ArrayList<ImageModel> images;
    public String Birth;
    public String info;
    public String info_limited;
    public String Flags;
    public String SystemType;
    public String LastMod;
    public String Creator;
    public String Owner;
    public List<PersonProgramModel> actual_programs;
    public List<PersonProgramModel> past_programs;
    public int FavoriteCount;
    public int WatchedCount;
    public boolean IsWatched;
    public boolean IsFavorite;
}
