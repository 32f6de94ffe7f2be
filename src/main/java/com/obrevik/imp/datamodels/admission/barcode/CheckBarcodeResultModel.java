/*
 * Value passed from a barcode check to the screens, set only through its two constructors and read
 * through getters. The first constructor takes the STEM4 reply and the second the STEM5 reply;
 * they share resultType, lastMoveTime, eventDate, programName, sectorName, price and ratePrice.
 * Fields a constructor does not take keep Java's defaults of null, 0 or false, so a zero price or
 * a null barcode means something only once the reader knows which constructor built the object.
 */
package com.obrevik.imp.datamodels.admission.barcode;

import java.util.Date;

/**
 * Result of a barcode check, common to all stems. STEM4 fills the rebate, ticket count, colour and
 * sound fields, STEM5 the buyer, event and move fields; the rest stay empty.
 */
public class CheckBarcodeResultModel {

    private CheckBarcodeResultType resultType;
    private int rebatId;
    private int rebatString;
    private int ticketCount;
    private Date lastMoveTime;
    private Date eventDate;
    private String programName;
    private int color;
    private String wavFileName;
    private String sectorName;
    private int price;
    private int ratePrice;
    private String resultText;
    private String barcode;
    private String firstName;
    private String lastName;
    private String country;
    private String city;
    private String zip;
    private String address;
    private boolean disabled;
    private boolean discount;
    private int venueId;
    private int eventId;
    private Date endEventDate;
    private String venueName;
    private Direction direction;
    private int status;

    /**
     * STEM4 constructor, 13 values; barcode, buyer data, disabled, discount, venue and event ids,
     * endEventDate, venueName, direction and status are left at their defaults.
     */
    public CheckBarcodeResultModel(CheckBarcodeResultType resultType, int rebatId, int rebatString, int ticketCount,
                                   Date lastMoveTime, Date eventDate, String programName, int color, String wavFileName,
                                   String sectorName, int price, int ratePrice, String resultText) {
        this.resultType = resultType;
        this.rebatId = rebatId;
        this.rebatString = rebatString;
        this.ticketCount = ticketCount;
        this.lastMoveTime = lastMoveTime;
        this.eventDate = eventDate;
        this.programName = programName;
        this.color = color;
        this.wavFileName = wavFileName;
        this.sectorName = sectorName;
        this.price = price;
        this.ratePrice = ratePrice;
        this.resultText = resultText;
    }

    /**
     * STEM5 constructor, 22 values; startEventDate is stored as eventDate and moveTime as
     * lastMoveTime, so STEM5 readers use getEventDate and getLastMoveTime. rebatId, rebatString,
     * ticketCount, color, wavFileName and resultText are left at their defaults.
     */
    public CheckBarcodeResultModel(CheckBarcodeResultType resultType, String barcode, String sectorName, int price,
                                   int ratePrice, String firstName, String lastName, String country, String city,
                                   String zip, String address, boolean disabled, boolean discount, int venueId,
                                   int eventId, Date startEventDate, Date endEventDate, String programName,
                                   String venueName, Date moveTime, Direction direction, int status) {
        this.resultType = resultType;
        this.barcode = barcode;
        this.sectorName = sectorName;
        // price and ratePrice are adjacent ints in both constructors, so swapping them at a call
        // site still compiles.
        this.price = price;
        this.ratePrice = ratePrice;
        this.firstName = firstName;
        this.lastName = lastName;
        this.country = country;
        this.city = city;
        this.zip = zip;
        this.address = address;
        this.disabled = disabled;
        this.discount = discount;
        this.venueId = venueId;
        this.eventId = eventId;
        this.eventDate = startEventDate;
        this.endEventDate = endEventDate;
        this.programName = programName;
        this.venueName = venueName;
        this.lastMoveTime = moveTime;
        this.direction = direction;
        this.status = status;
    }

    public CheckBarcodeResultType getResultType() {
        return resultType;
    }

    public int getRebatId() {
        return rebatId;
    }

    public int getRebatString() {
        return rebatString;
    }

    public int getTicketCount() {
        return ticketCount;
    }

    /**
     * The last move (STEM4) or this move (STEM5).
     */
    public Date getLastMoveTime() {
        return lastMoveTime;
    }

    /**
     * The event's start.
     */
    public Date getEventDate() {
        return eventDate;
    }

    /**
     * Null for a result from the STEM4 constructor.
     */
    public Date getEndEventDate() {
        return endEventDate;
    }

    public String getProgramName() {
        return programName;
    }

    /**
     * Null for a result from the STEM4 constructor.
     */
    public String getVenueName() {
        return venueName;
    }

    /**
     * 0 for a result from the STEM5 constructor.
     */
    public int getColor() {
        return color;
    }

    /**
     * Null for a result from the STEM5 constructor.
     */
    public String getWavFileName() {
        return wavFileName;
    }

    public String getSectorName() {
        return sectorName;
    }

    public int getPrice() {
        return price;
    }

    public int getRatePrice() {
        return ratePrice;
    }

    /**
     * Null for a result from the STEM5 constructor.
     */
    public String getResultText() {
        return resultText;
    }

    public String getBarcode() {
        // Null for a result from the STEM4 constructor.
        return barcode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public String getAddress() {
        return address;
    }

    public boolean isDisabled() {
        // False for STEM4 results, so it cannot tell a STEM4 result from a non-disabled STEM5
        // ticket.
        return disabled;
    }

    public boolean isDiscount() {
        return discount;
    }

    public int getVenueId() {
        return venueId;
    }

    public int getEventId() {
        return eventId;
    }

    public Direction getDirection() {
        // Null for a result from the STEM4 constructor.
        return direction;
    }

    /**
     * The raw STEM5 status code.
     */
    public int getStatus() {
        // 0 for a result from the STEM4 constructor, the same as any unset int.
        return status;
    }
}
