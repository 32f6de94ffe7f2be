/*
 * Carries a token and push id for registering a push target; push_platform defaults to 2 and
 * source_id to 0, and the constructor sets neither.
 */
package com.obrevik.imp.datamodels.gcm.register;

import com.obrevik.imp.datamodels.ParamModelBase;

public class AddPushTargetParamModel extends ParamModelBase {

    public String token;
    public String push_id;
    public int push_platform = 2;
    public int source_id = 0;

    public AddPushTargetParamModel(String token, String push_id) {
        this.token = token;
        this.push_id = push_id;
    }
}
