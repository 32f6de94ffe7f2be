/*
 * Serializable image source link with its width and height held as ints.
 */
package com.obrevik.imp.datamodels.media;

import java.io.Serializable;

public class ImageWithSizeModel implements Serializable {

    public int width;
    public int height;
    public String src;
}
