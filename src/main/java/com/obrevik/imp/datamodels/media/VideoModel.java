/*
 * Serializable video record with type, site URL, title and GUID strings.
 */
package com.obrevik.imp.datamodels.media;

import java.io.Serializable;

public class VideoModel implements Serializable {
    public String VideoType;
    public String SiteURL;
    public String VideoTitle;
    public String VideoGUID;
}
