/*
 * Reads stem5's dto_as_checkbarcode_res XML and converts it to the common CheckBarcodeResultModel
 * through convert(). The result type comes from the status element, not from _resultcode_ or
 * _result_. The movedirection code is mapped back to Direction using the stem5 request constants.
 * Most other fields are passed straight through. Elements not marked required=false must be
 * present, or Simple XML fails the read.
 */
package com.obrevik.imp.datamodels.admission.barcode.stems;

import com.obrevik.imp.datamodels.admission.IConverter;
import com.obrevik.imp.datamodels.admission.barcode.CheckBarcodeResultModel;
import com.obrevik.imp.datamodels.admission.barcode.CheckBarcodeResultType;
import com.obrevik.imp.datamodels.admission.barcode.Direction;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Modul site for check barcode service result model. 
 */
@Root(name = "dto_as_checkbarcode_res")
public class Stem5CheckBarcodeResult implements IConverter<CheckBarcodeResultModel> {

    /**
     * Stem5 status codes. These numbers differ from stem4's: reenter, for example, is 2 here and 6
     * in stem4.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_REENTER = 2;
    public static final int RESULT_TICKET_NOT_FOUND = 3;
    public static final int RESULT_DISABLED = 4;
    public static final int RESULT_NO_ADMISSION_PERIOD = 6;

    @Element(name = "id")
    int id;

    @Element(name = "barcode")
    String barcode;

    @Element(name = "status_id")
    int statusId;

    /**
     * The switch in convertToCheckBarcodeResultModel keys on this field. It is also passed on
     * unchanged as the last constructor argument.
     */
    @Element(name = "status")
    int status;

    @Element(name = "sectorname", required = false)
    String sectorName;

    @Element(name = "price")
    int price;

    @Element(name = "rateprice")
    int ratePrice;

    @Element(name = "firstname", required = false)
    String firstName;

    @Element(name = "lastname", required = false)
    String lastName;

    @Element(name = "country", required = false)
    String country;

    @Element(name = "city", required = false)
    String city;

    @Element(name = "zip", required = false)
    String zip;

    @Element(name = "address", required = false)
    String address;

    @Element(name = "disabled")
    boolean disabled;

    @Element(name = "discount")
    boolean discount;

    @Element(name = "itemtype_id")
    int itemTypeId;

    @Element(name = "_resultcode_")
    int resultCode;

    @Element(name = "_responseversion_")
    int responseVersion;

    @Element(name = "_responseflags_")
    int responseFlags;

    @Element(name = "venue_id")
    int venueId;

    @Element(name = "event_id")
    int eventId;

    @Element(name = "starteventdate")
    Date startEventDate;

    @Element(name = "endeventdate")
    Date endEventDate;

    @Element(name = "programname", required = false)
    String programName;

    @Element(name = "venuename", required = false)
    String venueName;

    @Element(name = "_result_", required = false)
    int result;

    /**
     * Optional, so it stays null when movetime is absent and is passed on as null.
     */
    @Element(name = "movetime", required = false)
    Date moveTime;

    @Element(name = "movedirection")
    int moveDirection;

    @Element(name = "version")
    int version;

    public CheckBarcodeResultModel convertToCheckBarcodeResultModel() {

        CheckBarcodeResultType resultType;
        // Codes 1 and 5, like any other unlisted value, fall through to UNKNOWN_ERROR.
        switch (status) {
            case RESULT_OK:
                resultType = CheckBarcodeResultType.OK;
                break;
            case RESULT_REENTER:
                resultType = CheckBarcodeResultType.REENTER;
                break;
            case RESULT_TICKET_NOT_FOUND:
                resultType = CheckBarcodeResultType.TICKET_NOT_FOUND;
                break;
            case RESULT_DISABLED:
                resultType = CheckBarcodeResultType.DISABLED;
                break;
            case RESULT_NO_ADMISSION_PERIOD:
                resultType = CheckBarcodeResultType.NO_ADMISSION_PERIOD;
                break;
            default:
                resultType = CheckBarcodeResultType.UNKNOWN_ERROR;
                break;
        }
        
        Direction dir;
        // Only the request's IN code 1 maps to IN. Both 2 and any other value, such as 0, become
        // OUT.
        if (moveDirection == Stem5BarcodeParamModel.STEM5_DIRECTION_IN) {
            dir = Direction.IN;
        } else {
            dir = Direction.OUT;
        }

        // Arguments are positional, and several neighbours share a type: price and ratePrice, the
        // address strings, venueId and eventId, and the two event dates. Swapping two of them
        // still compiles, so keep the order in step with the CheckBarcodeResultModel constructor.
        return new CheckBarcodeResultModel(resultType, barcode, sectorName, price, ratePrice, firstName, lastName, country, city, zip, address, disabled, discount, venueId, eventId, startEventDate, endEventDate, programName, venueName, moveTime, dir, status);
    }

    @Override
    public CheckBarcodeResultModel convert() {
        return this.convertToCheckBarcodeResultModel();
    }
}
