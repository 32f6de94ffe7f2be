/*
 * Parameters for changing one favorite: the token, an item type and an item value. All three are
 * strings, and the single constructor sets all three.
 */
package com.obrevik.imp.datamodels.favorite;

import com.obrevik.imp.datamodels.ParamModelBase;

public class ModifyFavoriteParamModel extends ParamModelBase {
    public String token;
    public String item_type;
    public String item_value;

    public ModifyFavoriteParamModel(String token, String item_type, String item_value){
        this.token = token;
        this.item_type = item_type;
        this.item_value = item_value;

    }
}
