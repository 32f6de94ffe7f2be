/*
 * Binds one Event element of the ASGetEventsResponse and maps it to EventModel. All three elements
 * are required. convertToEventModel uses the three-argument EventModel constructor, so endDate,
 * eventGuid and venueName stay null.
 */
package com.obrevik.imp.datamodels.admission.event.stems;

import com.obrevik.imp.datamodels.admission.event.EventModel;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Event")
public class Stem4EventModel {

    @Element(name = "EventDate")
    public Date date;
    @Element(name = "EventExtID")
    public int id;
    @Element(name = "ProgramName")
    public String programName;

    public EventModel convertToEventModel() {
        return new EventModel(id, programName, date);
    }

}
