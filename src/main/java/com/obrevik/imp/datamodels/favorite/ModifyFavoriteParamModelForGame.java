/*
 * Favorite-change parameters that carry the same three strings as ModifyFavoriteParamModel plus
 * two ints, action_type and other_item_value.
 */
package com.obrevik.imp.datamodels.favorite;

import com.obrevik.imp.datamodels.ParamModelBase;

public class ModifyFavoriteParamModelForGame extends ParamModelBase {
    public String token;
    public String item_type;
    public String item_value;
    public int action_type;
    public int other_item_value;



    /**
     * Sets all five fields from the arguments of the same name. The order of the assignments does
     * not affect the result.
     */
    public ModifyFavoriteParamModelForGame(String token, String item_type, String item_value, int action_type, int other_item_value){
        this.token = token;
        this.other_item_value = other_item_value;
        this.action_type = action_type;
        this.item_value = item_value;
        this.item_type = item_type;
    }
}
