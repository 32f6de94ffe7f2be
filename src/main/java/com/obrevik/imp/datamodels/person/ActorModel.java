/*
 * Serializable actor summary with names, type, image reference, favourite count, sort order and
 * the watched and favourite flags.
 */
package com.obrevik.imp.datamodels.person;

import java.io.Serializable;

public class ActorModel implements Serializable {
    public String LastName;
    public int ActorType_Id;
    public int Actor_Id;
    public String NameURL;
    public int Image_Id;
    public String ImagePath;
    public String ThumbURL;
    public int FavoriteCount;
    public int SortOrder;
    public String ActorType;
    public boolean IsWatched;
    public boolean IsFavorite;
    public String FirstName;
}
