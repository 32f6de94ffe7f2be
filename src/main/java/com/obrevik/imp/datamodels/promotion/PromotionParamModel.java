package com.obrevik.imp.datamodels.promotion;

import com.obrevik.imp.datamodels.ParamModelBase;

public class PromotionParamModel extends ParamModelBase {
    public float lat;
    public float lng;

    public PromotionParamModel (){
        //Default Constructor
    }

    /**
     * Latitude comes first; the second argument, the longitude, is stored in lng.
     */
    public PromotionParamModel (float lat, float lng){
        this.lat = lat;
        this.lng = lng;
    }
}
