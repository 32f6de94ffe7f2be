/*
 * Serializable image record with an id, a path and URLs for thumb, medium, original and big sizes.
 */
package com.obrevik.imp.datamodels.media;

import java.io.Serializable;

public class ImageModel implements Serializable {
    public String Image_Id;
    public String ImagePath;
    public String ImageURLThumb;
    public String ImageURLMedium;
    public String ImageURLOriginal;
    public String ImageURLBig;
}
