/*
 * Reports the outcome of a basket seat change, including whether the basket id changed.
 */
package com.obrevik.imp.datamodels.purchase;

public class AuditTicketInBasketModel {
    public String basket_id;
    public boolean basket_id_changed;
    public int status_id;
    public boolean successful;
}
