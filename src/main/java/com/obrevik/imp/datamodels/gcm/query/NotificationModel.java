/*
 * Describes one notification by id, message, date and type, with a list of keyed parameters that
 * the lookup methods scan by key name.
 */
package com.obrevik.imp.datamodels.gcm.query;

import java.util.List;

public class NotificationModel {
    public int Noti_Id;
    public String Message;
    public String NotiDate;
    public int NotiType_Id;
    public List<NotiParamsModel> NotiParams;


    /**
     * Returns the first param whose DataKey equals the enum constant's toString text, or null when
     * none match; NotiParams must be non-null or the loop throws.
     */
    public NotiParamsModel getParamByKey(NotiParamDataKey noti_data_key) {
        for (NotiParamsModel param : NotiParams) {
            if (param.DataKey.equals(noti_data_key.toString())) {
                return param;
            }
        }

        return null;
    }

    public boolean hasKey(NotiParamDataKey noti_data_key) {
        return getParamByKey(noti_data_key) != null;
    }

    /**
     * True only when a LIST_IDS param is present.
     */
    public boolean isDataSetArray() {
        return hasKey(NotiParamDataKey.LIST_IDS);
    }
}
