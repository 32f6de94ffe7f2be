/*
 * Request parameters holding a program type id and a program subtype id, either set together or
 * left null.
 */
package com.obrevik.imp.datamodels.city;

import com.obrevik.imp.datamodels.ParamModelBase;

public class CityParamModel extends ParamModelBase {
    public String programType_id;
    public String programSubType_id;

    public CityParamModel(String programType_id, String programSubType_id){
        this.programType_id = programType_id;
        this.programSubType_id = programSubType_id;
    }

    public CityParamModel(){

    }

    /**
     * Joins the two ids with "|", so ("3","7") gives "3|7". Unset ids print as "null", so the
     * no-arg form gives "null|null".
     */
    @Override
    public String toString() {
        return programType_id + "|" + programSubType_id;
    }
}
