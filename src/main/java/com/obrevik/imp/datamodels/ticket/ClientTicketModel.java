/*
 * A client's tickets: a flat Tickets list, a Programs list that groups tickets under program info,
 * and the currency settings for showing prices.
 */
package com.obrevik.imp.datamodels.ticket;

import java.util.List;

public class ClientTicketModel {
    public com.obrevik.imp.datamodels.ticket.CurrencyInfo CurrencyInfo;
    public List<com.obrevik.imp.datamodels.ticket.Tickets> Tickets;
    public List<com.obrevik.imp.datamodels.ticket.Programs> Programs;
}
