/*
 * Program, venue and actor favorites as three FavoriteModel lists, one list per field.
 */
package com.obrevik.imp.datamodels.favorite;

import java.util.List;

public class FavoriteContainerModel {
    public List<FavoriteModel> NetProgram_Ids;
    public List<FavoriteModel> Venue_Ids;
    public List<FavoriteModel> Actor_Ids;

}
