/*
 * Carries a token plus platform and source filters for listing push targets.
 */
package com.obrevik.imp.datamodels.gcm.register;

import com.obrevik.imp.datamodels.ParamModelBase;

public class GetPushTargetsParamModel extends ParamModelBase {
    public String token;
    public int push_platform = 2;
    public int source_id = 0;

    /**
     * Keeps the defaults of platform 2 and source 0.
     */
    public GetPushTargetsParamModel(String token) {
        this.token = token;
    }

    /**
     * Overrides both defaults with the given platform and source values.
     */
    public GetPushTargetsParamModel(String token, int PUSH_PLATFORM, int source_id) {
        this.token = token;
        this.push_platform = PUSH_PLATFORM;
        this.source_id = source_id;
    }

}
