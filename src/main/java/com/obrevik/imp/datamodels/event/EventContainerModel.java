/*
 * Serializable page of events: the pages and count fields, an Events list, a Nearbys list of the
 * same type, and EventCount.
 */
package com.obrevik.imp.datamodels.event;

import java.io.Serializable;
import java.util.List;

public class EventContainerModel implements Serializable {
    public int pages;
    public int count;
    public List<EventModel> Events;
    public List<EventModel> Nearbys;
    public int EventCount;
}
