/*
 * Holds a sector's minimum and maximum prices with the list of its price categories.
 */
package com.obrevik.imp.datamodels.purchase;

import java.util.List;

public class SectorPricesModel {
    public String Maxprice;
    public String MinPrice;
    public int MinPriceNum;
    public List<PricesModel> Prices;
}
