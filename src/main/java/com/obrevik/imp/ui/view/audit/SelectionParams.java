/*
 * Holds an auditorium object's type and id together; both are set once by the constructor and read
 * back through two getters, with no setters.
 */
package com.obrevik.imp.ui.view.audit;

public class SelectionParams {

    private AuditoriumObject.ObjectType auditObjectObjectType; 
    private int auditObjectId;
    
    public SelectionParams(AuditoriumObject.ObjectType auditObjectObjectType, int auditObjectId) {
        this.auditObjectObjectType = auditObjectObjectType;
        this.auditObjectId = auditObjectId;
    }

    public AuditoriumObject.ObjectType getAuditObjectObjectType() {
        return auditObjectObjectType;
    }

    public int getAuditObjectId() {
        return auditObjectId;
    }
}
