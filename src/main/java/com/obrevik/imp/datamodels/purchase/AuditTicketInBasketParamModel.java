/*
 * Carries the parameters for changing one seat's ticket in a basket, with the kind of change given
 * as a string in action.
 */
package com.obrevik.imp.datamodels.purchase;

import com.obrevik.imp.datamodels.ParamModelBase;

public class AuditTicketInBasketParamModel extends ParamModelBase {
    public String basket_id;
    public int netevent_id;
    public int seat_id;
    public int ticket_id;
    public String action;

    /**
     * Arguments go in field order. action is stored as given, with no check on its value.
     */
    public AuditTicketInBasketParamModel (String basket_id, int netevent_id, int seat_id, int ticket_id, String action) {
        this.basket_id = basket_id;
        this.netevent_id = netevent_id;
        this.seat_id = seat_id;
        this.ticket_id = ticket_id;
        this.action = action;
    }
}
