/*
 * Reports the result of removing basket items, with flags for success, a changed basket id and
 * reload.
 */
package com.obrevik.imp.datamodels.purchase;

public class DeleteBasketItemModel {
    public String basket_id;
    public boolean basket_id_changed;
    public boolean reload;
    public boolean success;
}
