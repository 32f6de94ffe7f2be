/*
 * Serializes as the ASGetEvents request. Its AServer and VenueExtID elements are taken from an
 * EventParamModel by convertFromEventParamModel.
 */
package com.obrevik.imp.datamodels.admission.event.stems;

import com.obrevik.imp.datamodels.ParamModelBase;
import com.obrevik.imp.datamodels.admission.event.EventParamModel;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ASGetEvents")
public class Stem4EventParamModel extends ParamModelBase {

    @Element(name = "AServer")
    String aServer;
    @Element(name = "VenueExtID")
    int venueId;

    public Stem4EventParamModel() {

    }

    public Stem4EventParamModel(String aServer, int venueId) {
        this.aServer = aServer;
        this.venueId = venueId;
    }

    /**
     * Only aServer and venueId are copied, so any date range set on the source model is dropped
     * for this request.
     */
    public static Stem4EventParamModel convertFromEventParamModel(EventParamModel eventParamModel) {
        return new Stem4EventParamModel(eventParamModel.getaServer(), eventParamModel.getVenueId());
    }

}
