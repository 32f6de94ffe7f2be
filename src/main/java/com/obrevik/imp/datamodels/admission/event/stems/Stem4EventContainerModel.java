/*
 * Maps the ASGetEventsResponse XML document to a list of Stem4EventModel items, and convert()
 * turns that list into an EventContainerModel.
 */
package com.obrevik.imp.datamodels.admission.event.stems;

import com.obrevik.imp.datamodels.admission.IConverter;
import com.obrevik.imp.datamodels.admission.event.EventContainerModel;
import com.obrevik.imp.datamodels.admission.event.EventModel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ASGetEventsResponse")
public class Stem4EventContainerModel implements IConverter<EventContainerModel> {

    /**
     * With inline set, each Event element sits directly under the root with no wrapping list
     * element. required=false lets a response with no events parse.
     */
    @ElementList(required = false, inline = true, entry = "Event")
    private List<Stem4EventModel> stem4Events;

    /**
     * Starting from an empty list means convert() returns an empty container, not a failure, when
     * no Event elements are bound.
     */
    public Stem4EventContainerModel() {
        stem4Events = new ArrayList<>();
    }

    public Stem4EventContainerModel(List<Stem4EventModel> events) {
        this.stem4Events = events;
    }

    public EventContainerModel convertToEventContainer() {
        return new EventContainerModel();
    }

    public List<Stem4EventModel> getStem4Events() {
        return stem4Events;
    }

    public void setStem4Events(List<Stem4EventModel> stem4Events) {
        this.stem4Events = stem4Events;
    }

    @Override
    public EventContainerModel convert() {
        // Converts each entry in order, so the container keeps the response order. stem4Events
        // must not be null here, which the list-taking constructor and the setter do not guard.
        ArrayList<EventModel> events = new ArrayList();

        for (int i = 0; i < stem4Events.size(); i++) {
            events.add(stem4Events.get(i).convertToEventModel());
        }

        return new EventContainerModel(events);
    }

}
