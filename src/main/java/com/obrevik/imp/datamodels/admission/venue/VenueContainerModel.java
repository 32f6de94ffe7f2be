/*
 * Simple XML target for the STEM4 venue list; each Venue element is read into a Venue with its
 * external id and name.
 */
package com.obrevik.imp.datamodels.admission.venue;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of the STEM4 venue list response; Venue elements sit directly under it.
 */
@Root(name = "ASGetVenuesResponse")
public class VenueContainerModel {

    /**
     * Optional and preset to an empty list, so a reply with no Venue elements reads as an empty
     * list.
     */
    @ElementList(required = false, inline = true, entry = "Venue")
    private List<Venue> venues = new ArrayList<>();

    public List<Venue> getVenues() {
        return venues;
    }

    @Root(name = "Venue")
    public static class Venue {

        /**
         * Required by default, so a Venue lacking either child fails the whole read.
         */
        @Element(name = "VenueExtID")
        int id;

        @Element(name = "VenueName")
        String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
