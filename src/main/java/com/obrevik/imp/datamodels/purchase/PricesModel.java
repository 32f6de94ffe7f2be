/*
 * Holds one price category of a sector, with the price given both as an integer and as text.
 */
package com.obrevik.imp.datamodels.purchase;

public class PricesModel {
    public String Name;
    public int Price;
    public int PriceCat_Id;
    public String PriceString;
    public int Sector_Id;
}
