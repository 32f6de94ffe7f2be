/*
 * Describes one sector: its name, its id, its seat map link, its available ticket count and its
 * ArrivalOrder flag.
 */
package com.obrevik.imp.datamodels.purchase;

public class SectorModel {
    public boolean ArrivalOrder;
    public int AvailableTicket;
    public String SeatMapURL;
    public String SectorName;
    public int Sector_Id;
}
