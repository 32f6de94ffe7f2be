/*
 * Keeps an item type, an item id and a rating bar flag in private fields that can only be read
 * back through getters.
 */
package com.obrevik.imp.datamodels.rating;

import com.obrevik.imp.datamodels.ParamModelBase;

public class TempRatingParamModel extends ParamModelBase {
    private boolean ratingBarNeeded;
    private String itemType;
    private String itemId;

    /**
     * The only place these fields are set, since the class has no setters; values given here stay
     * fixed for the instance.
     */
    public TempRatingParamModel (boolean isRatingBarNeeded, String itemType, String itemId) {
        this.ratingBarNeeded = isRatingBarNeeded;
        this.itemType = itemType;
        this.itemId = itemId;
    }

    public boolean isRatingBarNeeded() {
        return ratingBarNeeded;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemId() {
        return itemId;
    }
}
