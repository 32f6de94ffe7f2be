/*
 * Carries a time limit string and a coordinate pair as request parameters; the constructor takes
 * lng before lat.
 */
package com.obrevik.imp.datamodels.nearby;

import com.obrevik.imp.datamodels.ParamModelBase;

public class NearbyParamModel extends ParamModelBase {
    public String time_limit;
    public double lng;
    public double lat;

    public NearbyParamModel(String time_limit, double lng, double lat) {
        this.time_limit = time_limit;
        this.lng = lng;
        this.lat = lat;
    }
}
