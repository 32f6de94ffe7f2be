/*
 * Request body that Simple XML writes as an ASGetVenues element wrapping one required AServer
 * element. convertFromVenueParamModel builds it by copying the server string out of a
 * VenueParamModel.
 */
package com.obrevik.imp.datamodels.admission.venue.stems;

import com.obrevik.imp.datamodels.ParamModelBase;
import com.obrevik.imp.datamodels.admission.venue.VenueParamModel;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ASGetVenues")
public class Stem4VenueParamModel extends ParamModelBase {
    public Stem4VenueParamModel(){}

    public Stem4VenueParamModel(String aServer){
        this.aServer = aServer;
    }

    @Element(name = "AServer")
    String aServer;

    public static Stem4VenueParamModel convertFromVenueParamModel(VenueParamModel venueParamModel){
        return new Stem4VenueParamModel(venueParamModel.getaServer());
    }
}
