/*
 * Binds the dto_as_getevents_res response: envelope counters and result fields plus a list of
 * Stem5EventModel items, which convert() maps to an EventContainerModel in list order.
 * strict=false lets unknown elements pass. Every element not marked required=false must be present
 * for parsing to succeed.
 */
package com.obrevik.imp.datamodels.admission.event.stems;

import com.obrevik.imp.datamodels.admission.IConverter;
import com.obrevik.imp.datamodels.admission.event.EventContainerModel;
import com.obrevik.imp.datamodels.admission.event.EventModel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "dto_as_getevents_res", strict = false)
public class Stem5EventContainerModel implements IConverter<EventContainerModel> {

    @Element(name = "version")
    int version;
    @Element(name = "allrecordcount")
    int allRecordCount;
    /**
     * Stored as read. convert() iterates eventList directly and never compares it with this length
     * or with allRecordCount.
     */
    @Element(name = "dto_as_getevents_list_length", required = false)
    int eventsListLength;
    /**
     * This is a wrapped list, so the items sit inside a dto_as_getevents_list element. The
     * initializer keeps the field non-null when that element is absent, and convert() then yields
     * an empty container.
     */
    @ElementList(name = "dto_as_getevents_list", entry = "dto_as_getevents_res_item", required = false)
    List<Stem5EventModel> eventList = new ArrayList<>();
    @Element(name = "_result_", required = false)
    int result;
    /**
     * convert() does not look at result or resultCode, so a response carrying no list still
     * converts to an empty container.
     */
    @Element(name = "_resultcode_")
    int resultCode;
    @Element(name = "_responseversion_")
    int responseVersion;
    @Element(name = "_responseflags_")
    int responseFlags;

    public int getVersion() {
        return version;
    }

    public int getAllRecordCount() {
        return allRecordCount;
    }

    public int getEventsListLength() {
        return eventsListLength;
    }

    public List<Stem5EventModel> getEventList() {
        return eventList;
    }

    public int getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getResponseVersion() {
        return responseVersion;
    }

    public int getResponseFlags() {
        return responseFlags;
    }

    public EventContainerModel convertToEventContainer() {
        return null;
    }

    @Override
    public EventContainerModel convert() {
        ArrayList<EventModel> events = new ArrayList();

        for (int i = 0; i < eventList.size(); i++) {
            events.add(eventList.get(i).convertToEventModel());
        }

        return new EventContainerModel(events);
    }

}
