/*
 * Request parameter object adding one flag, hide_empty, on top of ParamModelBase.
 */
package com.obrevik.imp.datamodels.category;

import com.obrevik.imp.datamodels.ParamModelBase;

public class CategoryParamModel extends ParamModelBase {
    public boolean hide_empty;

    public CategoryParamModel(){

    }

    public CategoryParamModel(boolean hide_empty){
        this.hide_empty = hide_empty;
    }

    /**
     * Renders only the flag, as "true" or "false". The no-arg constructor leaves the flag false.
     */
    @Override
    public String toString() {
        return Boolean.toString(hide_empty);
    }
}
