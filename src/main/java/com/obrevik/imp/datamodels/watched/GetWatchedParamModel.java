/*
 * Parameter model that holds only a token string, set by the constructor and left public for any
 * code to reassign.
 */
package com.obrevik.imp.datamodels.watched;

import com.obrevik.imp.datamodels.ParamModelBase;

public class GetWatchedParamModel extends ParamModelBase {
    public String token;

    public GetWatchedParamModel(String token) {
        this.token = token;
    }
}
