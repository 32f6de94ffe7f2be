/*
 * Carries a basket id, venue, program and event ids, and the tickets to add.
 */
package com.obrevik.imp.datamodels.purchase;

import com.obrevik.imp.datamodels.ParamModelBase;
import com.obrevik.imp.datamodels.ticket.TicketArray;

import java.util.List;

public class TicketToBasketParamModel extends ParamModelBase {
    public String basket_id;
    public int venue_id;
    public int netprogram_id;
    public int netevent_id;
    public List<TicketArray> ticket_array;

    /**
     * Arguments go in field order. ticket_array is stored by reference and is not copied.
     */
    public TicketToBasketParamModel(String basket_id, int venue_id, int netprogram_id, int netevent_id, List<TicketArray> ticket_array) {
        this.basket_id = basket_id;
        this.venue_id = venue_id;
        this.netprogram_id = netprogram_id;
        this.netevent_id = netevent_id;
        this.ticket_array = ticket_array;
    }
}
