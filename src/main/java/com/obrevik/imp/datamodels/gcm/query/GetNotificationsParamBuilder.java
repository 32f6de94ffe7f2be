/*
 * Collects notification query settings through setters, then build copies them together with the
 * given token into a new GetNotificationsParamModel; any setting never set stays at zero.
 */
package com.obrevik.imp.datamodels.gcm.query;

public class GetNotificationsParamBuilder {
    int source_id = 0;
    int from_id = 0;
    int per_page = 0;
    String token;

    public void setSource_id(int source_id) {
        this.source_id = source_id;
    }

    public void setFrom_id(int from_id) {
        this.from_id = from_id;
    }

    public void setPer_page(int per_page) {
        this.per_page = per_page;
    }

    /**
     * The ints are copied by value, so setter calls made after build do not change a model already
     * returned.
     */
    public GetNotificationsParamModel build(String token) {
        this.token = token;
        return new GetNotificationsParamModel(token, source_id, from_id, per_page);
    }
}
