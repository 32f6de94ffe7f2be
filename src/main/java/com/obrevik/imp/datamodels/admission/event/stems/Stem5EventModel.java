/*
 * Binds one dto_as_getevents_res_item entry, with all seven elements required, and maps it to the
 * six-argument EventModel. The item's own version element is parsed but not passed on.
 */
package com.obrevik.imp.datamodels.admission.event.stems;

import com.obrevik.imp.datamodels.admission.event.EventModel;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "dto_as_getevents_res_item")
public class Stem5EventModel {

    @Element(name = "version")
    int version;
    @Element(name = "event_id")
    int eventId;
    @Element(name = "programname")
    String programName;
    @Element(name = "starteventdate")
    Date startDate;
    @Element(name = "endeventdate")
    Date endDate;
    @Element(name = "eventguid")
    String eventGuid;
    @Element(name = "venuename")
    String venueName;

    /**
     * eventId becomes the EventModel id, matching where the Stem4 item puts its EventExtID.
     */
    public EventModel convertToEventModel() {
        return new EventModel(eventId, programName, startDate, endDate, eventGuid, venueName);
    }

}
