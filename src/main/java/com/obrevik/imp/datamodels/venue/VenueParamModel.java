/*
 * Request parameters for listing venues by city, with a token, a source id and a name-ordering
 * switch.
 */
package com.obrevik.imp.datamodels.venue;

import com.obrevik.imp.datamodels.ParamModelBase;

public class VenueParamModel extends ParamModelBase {
    public String city;
    public int source_id;
    public String token;
    public boolean order_by_name;

    /**
     * Leaves every field at its default: null strings, false and 0.
     */
    public VenueParamModel() {
    }

    public VenueParamModel(String city, String token, boolean order_by_name, int source_id) {
        this.city = city;
        this.source_id = source_id;
        this.token = token;
        this.order_by_name = order_by_name;
    }

    @Override
    public String toString() {
        // The field order differs from the constructor's arguments; for example, new
        // VenueParamModel("Oslo", "t", true, 2) prints "Oslo|true|t|2".
        return city + "|" + order_by_name + "|" + token + "|" + source_id;
    }
}
