package com.obrevik.imp.datamodels.gcm.query;

import java.util.List;

/**
 * One param of a notification: a single value (ITEM_ID, ITEM_NAME) or a list (LIST_IDS,
 * LIST_NAMES). Numbers arrive as Double.
 */
public class NotiParamsModel {
    public String DataKey;
    public Object DataValue;
    public List DataValues;
}
