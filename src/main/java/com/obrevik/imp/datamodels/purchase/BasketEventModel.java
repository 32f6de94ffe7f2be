/*
 * Describes one event in a basket, with its display data and its tickets as TicketModel values.
 */
package com.obrevik.imp.datamodels.purchase;

import java.util.Map;

public class BasketEventModel {
    //API
    public String image_url;
    public String location;
    public String name;
    public boolean non_event_product;
    public String safe_name;
    /**
     * Keyed by String, unlike the Integer keys in BasketArrayModel.
     */
    public Map<String,TicketModel> tickets;
    public String url;
    public String venue_url;
}
