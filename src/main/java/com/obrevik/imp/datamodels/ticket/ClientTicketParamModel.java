/*
 * Request parameters for fetching a client's tickets by token, with a from/to date pair and a
 * no_grouping switch.
 */
package com.obrevik.imp.datamodels.ticket;

import com.obrevik.imp.datamodels.ParamModelBase;

public class ClientTicketParamModel extends ParamModelBase {
    public String from_date;
    public String to_date;
    public String token;
    public boolean no_grouping;

    public ClientTicketParamModel(String token, String from_date, String to_date, boolean no_grouping) {
        this.token = token;
        this.from_date = from_date;
        this.to_date = to_date;
        this.no_grouping = no_grouping;
    }

    /**
     * Takes only the token, so no_grouping stays false.
     */
    public ClientTicketParamModel(String token) {
        this.token = token;
        this.from_date = from_date;
        this.to_date = to_date;
    }
}
