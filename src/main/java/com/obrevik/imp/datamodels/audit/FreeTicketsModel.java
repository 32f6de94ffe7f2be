/*
 * Pairs currency details with a list of SeatModel entries.
 */
package com.obrevik.imp.datamodels.audit;

import com.obrevik.imp.datamodels.ticket.CurrencyInfo;

import java.util.List;

public class FreeTicketsModel {
    public CurrencyInfo CurrencyInfo;
    public List<SeatModel> Tickets;
}
