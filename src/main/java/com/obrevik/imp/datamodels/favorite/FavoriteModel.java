/*
 * One favorite entry with id, count, name and image, plus the ints isUser, Ranking and Points.
 */
package com.obrevik.imp.datamodels.favorite;

public class FavoriteModel {
    public int Id;
    public int FavoriteCount;
    public String Name;
    public String Image;
    public int isUser;
    public int Ranking;
    public int Points;


}
