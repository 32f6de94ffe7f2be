/*
 * Carries request parameters for fetching events in one shared shape. Stem4EventParamModel reads
 * only aServer and venueId, and Stem5EventParamModel reads only dateFrom and dateTo. Each
 * two-argument constructor fills exactly one of those pairs.
 */
package com.obrevik.imp.datamodels.admission.event;

import java.util.Date;

public class EventParamModel {

    private Date dateFrom;
    private Date dateTo;
    private String aServer;
    private int venueId;

    public EventParamModel() {

    }

    public EventParamModel(String aServer, int venueId) {
        this.aServer = aServer;
        this.venueId = venueId;
    }

    /**
     * Date range for the Stem5 request; both ends are needed there because each one is formatted.
     */
    public EventParamModel(Date dateFrom, Date dateTo) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    public String getaServer() {
        return aServer;
    }

    public void setaServer(String aServer) {
        this.aServer = aServer;
    }

    public int getVenueId() {
        return venueId;
    }

    public void setVenueId(int venueId) {
        this.venueId = venueId;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

}
