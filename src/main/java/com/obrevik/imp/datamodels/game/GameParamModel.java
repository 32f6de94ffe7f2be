/*
 * Game request parameters carrying only a token, which the sole constructor sets.
 */
package com.obrevik.imp.datamodels.game;

import com.obrevik.imp.datamodels.ParamModelBase;

public class GameParamModel extends ParamModelBase {
    public String token;
    public GameParamModel(String token){
        this.token = token;
    }
}
