/*
 * Carries the requested image width and height for a news request; the no-arg form leaves both at
 * zero.
 */
package com.obrevik.imp.datamodels.news;

import com.obrevik.imp.datamodels.ParamModelBase;

public class NewsParamModel extends ParamModelBase {
    public int img_width;
    public int img_height;

    public NewsParamModel() {

    }

    public NewsParamModel(int img_width, int img_height) {
        this.img_width = img_width;
        this.img_height = img_height;
    }

    /**
     * Joins both sizes with a pipe, so 300 and 200 give "300|200" and the no-arg form gives "0|0".
     */
    @Override
    public String toString() {
        return String.valueOf(img_width) + "|" + img_height;
    }
}
