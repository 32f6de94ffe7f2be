/*
 * Describes one ticket in a basket: event, venue, seat, pricing and print settings. Many ids and
 * flags are strings, while prices come as both text and integers.
 */
package com.obrevik.imp.datamodels.purchase;

public class TicketModel {
    public String auditid;
    public String auditname;
    public String canmailout;
    public String date;
    public String direction;
    public String eventauditname;
    /**
     * The only long field here. netevenet_id and rate_id are ints, while seat_id, sector_id and
     * venue_id are strings.
     */
    public long eventdatets;
    public String eventvenuename;
    public String evnetdate;
    public String itemstext;
    public String itemtypeid;
    public int netevenet_id;
    public String netticketprintenabled;
    public int original_price_num;
    public String pdfprintenabled;
    public int price_num;
    public String price_total;
    public int price_total_num;
    public String prive;
    public String productname;
    public String productvat;
    public int rate_id;
    /**
     * Holds one RateModel rather than a list, next to the integer rate_id.
     */
    public RateModel rates;
    public boolean rates_disabled;
    public String rowid;
    public String rowname;
    public String seat_id;
    public String seatname;
    public String sector_id;
    public String sectorname;
    public String serverprogramname;
    public String service_charge;
    public int service_charge_num;
    public String title;
    public String venue_id;
    public String venuename;
}
