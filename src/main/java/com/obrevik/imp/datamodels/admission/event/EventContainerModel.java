package com.obrevik.imp.datamodels.admission.event;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of an admission event list, in the server's order.
 */
public class EventContainerModel {

    private List<EventModel> events;

    public EventContainerModel() {
        this.events = new ArrayList<>();
    }

    public EventContainerModel(List<EventModel> events) {
        this.events = events;
    }

    public List<EventModel> getEvents() {
        return events;
    }
}
