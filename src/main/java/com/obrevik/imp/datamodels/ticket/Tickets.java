/*
 * One purchased ticket, with its transaction, program, event, venue, seat placement, prices,
 * e-ticket flag, file URL and barcode.
 */
package com.obrevik.imp.datamodels.ticket;

public class Tickets {
    public int Transaction_Id;
    public String TransactionDate;
    public int Product_Id;
    public String TicketFileUrl;
    public String ProgramName;
    public int Program_Id;
    public int Event_Id;
    public String EventDate;
    public int Venue_Id;
    public String VenueName;
    public int Audit_Id;
    public String AuditName;
    public String SectorName;
    public int Sector_Id;
    public String RowName;
    public int Row_Id;
    public String SeatName;
    public int Seat_Id;
    /**
     * Amounts are floats here, unlike the int _num fields of BasketTicket, so sums can carry
     * rounding error.
     */
    public float Price;
    public float SysChargeValue;
    public float PriceTotal;
    public float CalcPrice;
    public boolean IsETicket;
    public String Image;
    public String ItemName;
    public String BarCode;
}
