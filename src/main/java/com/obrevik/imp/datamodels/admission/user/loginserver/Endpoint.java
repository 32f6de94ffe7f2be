/*
 * Serializable pair of an endpoint string and the label shown for it. ServerSettingsResult keeps a
 * list of these and collects the labels in getEndpointDisplayNames; the no-argument constructor
 * leaves both fields null.
 */
package com.obrevik.imp.datamodels.admission.user.loginserver;

import java.io.Serializable;

public class Endpoint implements Serializable {

    public Endpoint() {
    }

    public Endpoint(String endpoint, String endpointDisplayName) {
        this.endpoint = endpoint;
        this.endpointDisplayName = endpointDisplayName;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    private String endpoint;

    public String getEndpointDisplayName() {
        return endpointDisplayName;
    }

    public void setEndpointDisplayName(String endpointDisplayName) {
        this.endpointDisplayName = endpointDisplayName;
    }

    private String endpointDisplayName;

}
