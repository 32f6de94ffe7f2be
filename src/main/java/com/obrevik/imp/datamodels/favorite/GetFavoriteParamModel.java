/*
 * Parameters for fetching favorites: a token and an int named full.
 */
package com.obrevik.imp.datamodels.favorite;

import com.obrevik.imp.datamodels.ParamModelBase;

public class GetFavoriteParamModel extends ParamModelBase {
    public String token;
    public int full;

    public GetFavoriteParamModel(int full,  String token){
        this.token = token;
        this.full = full;

    }

    /**
     * The token-only form leaves full at 0, the Java default for an int.
     */
    public GetFavoriteParamModel( String token){
        this.token = token;


    }
}
