/*
 * One ticket line in a shopping basket. It describes the event, venue, sector, row, seat and rate,
 * together with prices and string flags for printing, mail-out and delivery.
 */
package com.obrevik.imp.datamodels.ticket;

public class BasketTicket {

    public int basketItemId;
    public int netevent_id;
    public String venue_id;
    public String ownerid;
    public String date;
    public String eventdate;
    public String sector_id;
    public String productid;
    public String itemtypeid;
    public String productvat;
    public String auditid;
    public String auditname;
    public String serverprogramname;
    public String venuename;
    public String eventvenuename;
    public int seat_id;
    public int rate_id;
    public String rowid;
    /**
     * Amounts come in pairs, a string form and an int form with the _num suffix, for the price,
     * price total and service charge; code reading amounts should use one form consistently.
     */
    public String price;
    public int price_num;
    public String price_total;
    public int price_total_num;
    public String sectorname;
    public String seatname;
    public String rowname;
    public String title;
    public String itemstext;
    public String eventauditname;
    public int original_price_num;
    public int eventdatets;
    public boolean rates_disabled;
    /**
     * These options are strings, unlike the boolean rates_disabled, so callers compare their text.
     */
    public String netticketprintenabled;
    public String pdfprintenabled;
    public String canmailout;
    public String direction;
    public String productname;
    public String onlycashondelivery;
    public String service_charge;
    public int service_charge_num;

}
