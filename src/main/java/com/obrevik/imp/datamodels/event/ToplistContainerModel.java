/*
 * Serializable top list that holds its events in Items, with count and pages alongside.
 */
package com.obrevik.imp.datamodels.event;

import java.io.Serializable;
import java.util.List;

public class ToplistContainerModel implements Serializable {
    public List<EventModel> Items;
    public int count;
    public int pages;
}
