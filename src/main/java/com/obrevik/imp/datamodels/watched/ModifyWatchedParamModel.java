/*
 * Parameter model that bundles a token, an item's id and type, a notification type and a numeric
 * source id. The constructor sets all five as public fields.
 */
package com.obrevik.imp.datamodels.watched;

import com.obrevik.imp.datamodels.ParamModelBase;

public class ModifyWatchedParamModel extends ParamModelBase {
    public String token;
    public String item_type;
    public String item_id;
    public int    source_id;
    public String notification_type;

    /**
     * The arguments come as item_id then item_type, which is the reverse of the field order, so
     * callers must not swap the two strings.
     */
    public ModifyWatchedParamModel(String token, String item_id, String item_type, String notification_type, int source_id) {
        this.token = token;
        this.item_id = item_id;
        this.item_type = item_type;
        this.notification_type = notification_type;
        this.source_id = source_id;
    }
}
