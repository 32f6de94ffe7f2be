/*
 * Request parameters holding an event id and an optional sector id; the one-argument constructor
 * leaves sector_id at 0.
 */
package com.obrevik.imp.datamodels.audit;

import com.obrevik.imp.datamodels.ParamModelBase;

public class FreeTicketsParamModel extends ParamModelBase{
    public FreeTicketsParamModel(int netevent_id){
        this.netevent_id = netevent_id;
    }

    public FreeTicketsParamModel(int netevent_id, int sector_id){
        this.netevent_id  = netevent_id;
        this.sector_id = sector_id;
    }

    public int netevent_id;
    public int sector_id;
}
