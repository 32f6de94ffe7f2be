/*
 * Result of resolving a short link: the full URL and the type and id of the item it points to.
 */
package com.obrevik.imp.datamodels.shortlink;

import java.io.Serializable;

public class ShortlinkDataModel implements Serializable {

    public String OriginalURL;
    public String ItemType;
    public int Item_Id;
}
