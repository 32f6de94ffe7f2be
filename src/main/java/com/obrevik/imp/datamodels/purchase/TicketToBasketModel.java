/*
 * Reports whether every ticket was added to the basket and whether the basket id changed.
 */
package com.obrevik.imp.datamodels.purchase;

public class TicketToBasketModel {
    public boolean all_successful;
    public String basket_id;
    public boolean basket_id_changed;
}
