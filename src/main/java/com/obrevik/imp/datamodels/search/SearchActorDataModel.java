/*
 * Holds one page of person search hits, with the page count and the total item count.
 */
package com.obrevik.imp.datamodels.search;

import com.obrevik.imp.datamodels.person.PersonModel;

import java.io.Serializable;
import java.util.List;

public class SearchActorDataModel implements Serializable {
    public int pagecount;
    public int itemcount;
    public List<PersonModel> items;
}
