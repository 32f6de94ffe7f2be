/*
 * Serializable image metadata record in which every field, including width, height, rank and
 * flags, is kept as a String, so any numeric use needs parsing first; it sits alongside ImageModel
 * as the richer form of an image.
 */
package com.obrevik.imp.datamodels.media;

import java.io.Serializable;

public class ImageModelMain implements Serializable {

    public String Id;
    public String Image_Id;
    public String OriginalName;
    public String PathType;
    public String ImagePath;
    public String Width;
    public String Height;
    public String Flags;
    public String LastMod;
    public String Creator;
    public String Owner;
    public String SystemType;
    public String ImageRank;
    public String Item_Id;
    public String ItemType;
    public String Title;
    public String Description;
    public String Tags;
    public String CropParams;
    public String url;
    public String ThumbSize;
    public String ThumbURL;
}
