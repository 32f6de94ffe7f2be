package com.obrevik.imp.datamodels.promotion;

import com.obrevik.imp.datamodels.ParamModelBase;

public class PromotionParamModel extends ParamModelBase {
    public float lat;
    public float lng;

    public PromotionParamModel (){
        //Default Constructor
    }

    /**
     * Latitude comes first; the second argument, lang, is stored in lng.
     */
    public PromotionParamModel (float lat, float lang){
        this.lat = lat;
        this.lng = lang;
    }
}
