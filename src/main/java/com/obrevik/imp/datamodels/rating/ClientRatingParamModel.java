/*
 * Carries only a token as the parameter for client rating requests.
 */
package com.obrevik.imp.datamodels.rating;

import com.obrevik.imp.datamodels.ParamModelBase;

public class ClientRatingParamModel extends ParamModelBase {
    public String token;

    public ClientRatingParamModel(String token) {
        this.token = token;
    }
}
