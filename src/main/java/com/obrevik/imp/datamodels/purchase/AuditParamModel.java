/*
 * Carries the audit and event ids as request parameters; one constructor fills both ids and the
 * other fills only the audit id.
 */
package com.obrevik.imp.datamodels.purchase;

import com.obrevik.imp.datamodels.ParamModelBase;

public class AuditParamModel extends ParamModelBase {
    public int netaudit_id;
    public int netevent_id;

    /**
     * Takes the event id first, which is the reverse of the field order: new AuditParamModel(5, 9)
     * sets netevent_id to 5 and netaudit_id to 9.
     */
    public AuditParamModel(int netevent_id, int netaudit_id) {
        this.netaudit_id = netaudit_id;
        this.netevent_id = netevent_id;
    }

    /**
     * Leaves netevent_id at its default of 0.
     */
    public AuditParamModel(int netaudit_id) {
        this.netaudit_id = netaudit_id;
    }
}
