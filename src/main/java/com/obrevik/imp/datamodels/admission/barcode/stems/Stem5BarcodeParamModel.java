/*
 * Builds the stem5 barcode check request, with root element dto_as_checkbarcode_req, from the
 * common BarcodeParamModel via convertFromTicketParamModel. Only the barcode, the direction and
 * the event id list are carried over. The list is serialized as separate item elements, and its
 * size is written in an element of its own.
 */
package com.obrevik.imp.datamodels.admission.barcode.stems;

import com.obrevik.imp.datamodels.ParamModelBase;
import com.obrevik.imp.datamodels.admission.barcode.BarcodeParamModel;
import com.obrevik.imp.datamodels.admission.barcode.Direction;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Stem model for check barcode service.
 */
@Root(name = "dto_as_checkbarcode_req")
public class Stem5BarcodeParamModel extends ParamModelBase {

    @Element(name = "barcode")
    private String barcode;

    @Element(name = "eventidlist_length")
    private int eventIdListLength;

    /**
     * Each id is written as its own item_00000 element inside eventidlist. data=false keeps the
     * values out of CDATA.
     */
    @ElementList(entry = "item_00000", name = "eventidlist",data=false)
    private List<Integer> eventIdList;

    @Element(name = "movedirection")
    private int direction;

    public static final int STEM5_DIRECTION_IN = 1;

    public static final int STEM5_DIRECTION_OUT = 2;

    public Stem5BarcodeParamModel() {
    }

    public Stem5BarcodeParamModel(String barcode, Direction direction, List<Integer> eventIdList) {
        this.barcode = barcode;
        this.eventIdList = eventIdList;
        // Computed once here from the list, which this object shares with the caller rather than
        // copying. An empty list gives a length of 0.
        eventIdListLength = eventIdList.size();
        switch (direction) {
            case IN:
                this.direction = STEM5_DIRECTION_IN;
                break;
            case OUT:
                this.direction = STEM5_DIRECTION_OUT;
                break;
        }
    }

    public static Stem5BarcodeParamModel convertFromTicketParamModel(BarcodeParamModel model) {
        return new Stem5BarcodeParamModel(model.getBarcode(), model.getDirection(), model.getEventIdList());
    }
}
