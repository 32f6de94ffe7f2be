/*
 * Holds one server string; Stem4VenueParamModel.convertFromVenueParamModel copies it into the XML
 * request form.
 */
package com.obrevik.imp.datamodels.admission.venue;

public class VenueParamModel {
    public VenueParamModel() {
    }

    public VenueParamModel(String aServer) {
        this.aServer = aServer;
    }

    private String aServer;

    public String getaServer() {
        return aServer;
    }

    public void setaServer(String aServer) {
        this.aServer = aServer;
    }
}
