/*
 * Plain record of one watched entry: name and image, push and email flags, item type, ranking,
 * preference and numeric ids.
 */
package com.obrevik.imp.datamodels.watched;

public class WatchedModel {

    public String Image;
    public  String Name;
    public boolean IsPush;
    public int Id;
    public boolean IsEmail;
    public String ItemType;
    public int Ranking;
    public int Preference;
    public int Source_Id;
}
