/*
 * Holds the barcode check request in a form shared by all stems: barcode, move direction, venue,
 * server name, user id and the list of event ids. The stem parameter models read it through its
 * getters in their convertFromTicketParamModel factories. A field never set here reaches them as
 * null or zero.
 */
package com.obrevik.imp.datamodels.admission.barcode;

import java.util.List;

/**
 * Parameter model for OIB model.
 */
public class BarcodeParamModel {

    private String aServer;

    private List<Integer> eventIdList;

    private int eventId;

    private int venueId;

    private String barcode;

    private Direction direction;

    /**
     * Defaults to an empty string rather than null, so the stem4 theatres-night model receives an
     * empty user id when none is set.
     */
    private String asUserId = "";

    public BarcodeParamModel() {
    }

    /**
     * Leaves aServer null and venueId zero, which is enough for the stem5 model because it reads
     * only the barcode, the direction and the event id list.
     */
    public BarcodeParamModel(String barcode, Direction direction, List<Integer> eventIdList) {
        this.barcode = barcode;
        this.direction = direction;
        this.eventIdList = eventIdList;
    }

    public BarcodeParamModel(String aServer, String barcode, Direction direction, int venueId, List<Integer> eventIdList) {
        this.aServer = aServer;
        this.eventIdList = eventIdList;
        this.venueId = venueId;
        this.barcode = barcode;
        this.direction = direction;
    }

    public String getAsUserId() {
        return asUserId;
    }

    public void setAsUserId(String asUserId) {
        this.asUserId = asUserId;
    }

    public String getaServer() {
        return aServer;
    }

    public void setaServer(String aServer) {
        this.aServer = aServer;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public int getVenueId() {
        return venueId;
    }

    public void setVenueId(int venueId) {
        this.venueId = venueId;
    }

    public List<Integer> getEventIdList() {
        return eventIdList;
    }

    public void setEventIdList(List<Integer> eventIdList) {
        this.eventIdList = eventIdList;
    }
}
