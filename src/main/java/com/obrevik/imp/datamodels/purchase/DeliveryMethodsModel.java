/*
 * Describes one delivery option, with an integer price and an nfc flag.
 */
package com.obrevik.imp.datamodels.purchase;

public class DeliveryMethodsModel {
    public String description;
    public String id;
    public String name;
    public boolean nfc;
    public int price;
}
