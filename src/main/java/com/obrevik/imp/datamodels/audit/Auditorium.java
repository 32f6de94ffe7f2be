/*
 * Public-field record of sector, row, seat, price category, ticket and status values, with no
 * behavior.
 */
package com.obrevik.imp.datamodels.audit;

public class Auditorium {
    public int sectorid;
    public String sectorname;
    public int sectortype;
    public int rowid;
    public int rowname;
    public int seatname;
    public int ticketid;
    public int price;
    public int pricecatid;
    public int seattype;
    public int status;
}
