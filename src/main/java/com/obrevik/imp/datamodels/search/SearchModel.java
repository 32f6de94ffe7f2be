/*
 * Groups search results by category: programs and events share one result shape, while persons and
 * venues each have their own page type.
 */
package com.obrevik.imp.datamodels.search;

import java.io.Serializable;

public class SearchModel implements Serializable {

    public SearchProgramEventDataModel program;
    public SearchProgramEventDataModel event;
    public SearchActorDataModel person;
    public SearchVenueDataModel venue;

}
