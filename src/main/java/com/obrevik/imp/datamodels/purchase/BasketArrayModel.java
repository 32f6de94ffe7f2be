/*
 * Describes one entry of a basket (an event or a product) with its display links and the tickets
 * it holds.
 */
package com.obrevik.imp.datamodels.purchase;

import com.obrevik.imp.datamodels.ticket.BasketTicket;

import java.util.Map;

public class BasketArrayModel {
    public int basketItemId;
    public String image_url;
    public String location;
    public String name;
    public boolean non_event_product;
    public String safe_name;
    /**
     * Keyed by Integer, whereas BasketEventModel keys its tickets by String.
     */
    public Map<Integer,BasketTicket> tickets;
    public String url;
    public String venue_url;
}
