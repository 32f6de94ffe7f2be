/*
 * Favorite state for one item: its id and type as strings and whether it is a favorite. Unlike the
 * other favorite parameter classes, it carries no token.
 */
package com.obrevik.imp.datamodels.favorite;

import com.obrevik.imp.datamodels.ParamModelBase;

public class TempFavoriteParamModel extends ParamModelBase {
    public String item_id;
    public String item_type;
    public boolean isFavorite;

    public TempFavoriteParamModel(String item_id, String item_type, boolean isFavorite){
        this.item_id = item_id;
        this.item_type = item_type;
        this.isFavorite = isFavorite;
    }
}
