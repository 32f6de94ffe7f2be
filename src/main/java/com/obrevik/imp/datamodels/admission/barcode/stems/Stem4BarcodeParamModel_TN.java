/*
 * Builds the stem4 theatres-night barcode check request, with root element
 * ACLITCheckBarcodeTheatresNight. It carries the same elements as the plain stem4 request plus
 * User_Id. convertFromTicketParamModel passes the common model's user id, which is an empty string
 * unless set, together with the server, barcode, direction, venue and event ids.
 */
package com.obrevik.imp.datamodels.admission.barcode.stems;

import com.obrevik.imp.datamodels.ParamModelBase;
import com.obrevik.imp.datamodels.admission.barcode.BarcodeParamModel;
import com.obrevik.imp.datamodels.admission.barcode.Direction;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Variant of the stem4 parameter model with an additional user id parameter.
 */
@Root(name = "ACLITCheckBarcodeTheatresNight")
public class Stem4BarcodeParamModel_TN extends ParamModelBase {

    @Element(name = "AServer")
    private String aServer;

    @Element(name = "EventExtID")
    private String eventId;

    @Element(name = "VenueExtID")
    private int venueId;

    @Element(name = "BarCode")
    private String barcode;

    @Element(name = "Direction")
    private int direction;

    @Element(name = "User_Id")
    private String asUserId;

    /**
     * Uses the same direction codes as Stem4BarcodeParamModel, but this class keeps its own
     * constants.
     */
    public static final int STEM4_DIRECTION_IN = 0;

    public static final int STEM4_DIRECTION_OUT = 1;

    public Stem4BarcodeParamModel_TN() {
    }

    public Stem4BarcodeParamModel_TN(String aServer, String barcode, Direction direction, int venueId, List<Integer> eventIdList, String asUserId) {
        this.aServer = aServer;
        this.barcode = barcode;
        this.venueId = venueId;
        this.asUserId = asUserId;
        // Joins the ids the same way as the plain stem4 model: the list must not be empty, and [5,
        // 9] becomes "5,9".
        eventId = "" + String.valueOf(eventIdList.get(0));
        for (int i = 1; i < eventIdList.size(); i++) {
            eventId += "," + String.valueOf(eventIdList.get(i));
        }
        // Maps IN to 0 and OUT to 1. A null direction throws NullPointerException at the switch.
        switch (direction) {
            case IN:
                this.direction = STEM4_DIRECTION_IN;
                break;
            case OUT:
                this.direction = STEM4_DIRECTION_OUT;
                break;
        }
    }

    public static Stem4BarcodeParamModel_TN convertFromTicketParamModel(BarcodeParamModel model) {
        return new Stem4BarcodeParamModel_TN(model.getaServer(), model.getBarcode(),
                model.getDirection(), model.getVenueId(), model.getEventIdList(), model.getAsUserId());
    }
}
