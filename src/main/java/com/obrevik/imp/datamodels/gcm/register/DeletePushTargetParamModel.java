/*
 * Carries a token and push id for removing a push target; PUSH_PLATFORM stays 2 and source_id
 * stays 0 unless changed after construction.
 */
package com.obrevik.imp.datamodels.gcm.register;

import com.obrevik.imp.datamodels.ParamModelBase;

public class DeletePushTargetParamModel extends ParamModelBase {

    public String token;
    public String push_id;
    public int PUSH_PLATFORM = 2;
    public int source_id = 0;

    public DeletePushTargetParamModel(String token, String push_id) {
        this.token = token;
        this.push_id = push_id;
    }
}
