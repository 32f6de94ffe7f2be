package com.obrevik.imp.datamodels.gcm.query;

/**
 * DataKey values of a notification's params; the wire text is the constant's name.
 */
public enum NotiParamDataKey {
    LIST_IDS, LIST_NAMES, ITEM_ID, ITEM_NAME
}
