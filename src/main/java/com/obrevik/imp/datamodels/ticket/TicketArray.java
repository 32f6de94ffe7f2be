/*
 * One selection entry: a quantity of tickets for one sector and price category at a given price.
 */
package com.obrevik.imp.datamodels.ticket;

public class TicketArray {
    public int sector_id;
    public int pricecat_id;
    public int price;
    public int quantity;
}
