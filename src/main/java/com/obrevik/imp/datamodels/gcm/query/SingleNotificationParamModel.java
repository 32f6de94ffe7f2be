/*
 * Carries a token and one notification id as request parameters about a single notification.
 */
package com.obrevik.imp.datamodels.gcm.query;

import com.obrevik.imp.datamodels.ParamModelBase;

public class SingleNotificationParamModel extends ParamModelBase {
    public String token;
    public int noti_id;

    public SingleNotificationParamModel(String token, int noti_id) {
        this.token = token;
        this.noti_id = noti_id;
    }
}
