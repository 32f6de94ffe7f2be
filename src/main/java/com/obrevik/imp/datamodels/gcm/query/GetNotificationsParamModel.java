/*
 * Carries a token plus source, starting-id and page-size settings for a notification query,
 * extending ParamModelBase.
 */
package com.obrevik.imp.datamodels.gcm.query;

import com.obrevik.imp.datamodels.ParamModelBase;

public class GetNotificationsParamModel extends ParamModelBase {
    public String token;
    public int source_id = 0;
    public int from_id = 0;
    public int per_page = 0;


    /**
     * The token-only form leaves source_id, from_id and per_page at their default of zero.
     */
    public GetNotificationsParamModel(String token) {
        this.token = token;
    }

    public GetNotificationsParamModel(String token, int source_id, int from_id, int per_page) {
        this.token = token;
        this.source_id = source_id;
        this.from_id = from_id;
        this.per_page = per_page;
    }
}
