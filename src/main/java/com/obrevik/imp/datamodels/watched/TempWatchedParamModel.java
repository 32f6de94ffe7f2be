/*
 * Parameter model that pairs an item's id and type with a boolean watched flag. The constructor
 * sets all three.
 */
package com.obrevik.imp.datamodels.watched;

import com.obrevik.imp.datamodels.ParamModelBase;

public class TempWatchedParamModel extends ParamModelBase{
   public boolean isWatched;
   public String item_id;
   public String item_type;

    public TempWatchedParamModel(String item_id, String item_type, boolean isWatched) {
        this.item_id = item_id;
        this.item_type = item_type;
        this.isWatched = isWatched;
    }
}
