/*
 * Holds one page of program or event search hits as EventModel items, with the page count and
 * total item count.
 */
package com.obrevik.imp.datamodels.search;

import com.obrevik.imp.datamodels.event.EventModel;

import java.io.Serializable;
import java.util.List;

public class SearchProgramEventDataModel implements Serializable {
    public int pagecount;
    public int itemcount;
    public List<EventModel> items;
}
