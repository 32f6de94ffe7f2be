/*
 * Builds the XML request sent to stem4 for a barcode check, with root element ASCheckBarcode.
 * convertFromTicketParamModel passes the common BarcodeParamModel's values into the constructor.
 * The constructor joins the event ids into one comma-separated string and maps the direction enum
 * to stem4's integer code.
 */
package com.obrevik.imp.datamodels.admission.barcode.stems;

import com.obrevik.imp.datamodels.ParamModelBase;
import com.obrevik.imp.datamodels.admission.barcode.BarcodeParamModel;
import com.obrevik.imp.datamodels.admission.barcode.Direction;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Parameter model for stem4. Methods that receive OIB's global parameter model
 * and convert it to stem model.
 */
@Root(name = "ASCheckBarcode")
public class Stem4BarcodeParamModel extends ParamModelBase {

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

    /**
     * Stem4 direction codes are 0 for in and 1 for out, unlike stem5's 1 and 2.
     */
    public static final int STEM4_DIRECTION_IN = 0;

    public static final int STEM4_DIRECTION_OUT = 1;

    public Stem4BarcodeParamModel() {
    }

    public Stem4BarcodeParamModel(String aServer, String barcode, Direction direction, int venueId, List<Integer> eventIdList) {
        this.aServer = aServer;
        this.barcode = barcode;
        this.venueId = venueId;
        // Needs at least one event id, because get(0) throws on an empty list. For [12, 7, 30] the
        // loop yields "12,7,30", and duplicate ids are kept.
        eventId = "" + String.valueOf(eventIdList.get(0));
        for (int i = 1; i < eventIdList.size(); i++) {
            eventId += "," + String.valueOf(eventIdList.get(i));
        }
        // A null direction makes this switch throw NullPointerException.
        switch (direction) {
            case IN:
                this.direction = STEM4_DIRECTION_IN;
                break;
            case OUT:
                this.direction = STEM4_DIRECTION_OUT;
                break;
        }
    }

    public static Stem4BarcodeParamModel convertFromTicketParamModel(BarcodeParamModel model) {
        return new Stem4BarcodeParamModel(model.getaServer(), model.getBarcode(),
                model.getDirection(), model.getVenueId(), model.getEventIdList());
    }
}
