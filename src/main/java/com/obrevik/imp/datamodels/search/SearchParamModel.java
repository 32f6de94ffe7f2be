/*
 * Carries the query text, result category, page size and ticket issuer id for a search request.
 * The shorter constructors pass through to the full one and fill in an all-category search with
 * the PERPAGE_ALL page size.
 */
package com.obrevik.imp.datamodels.search;

import com.obrevik.imp.datamodels.ParamModelBase;

public class SearchParamModel extends ParamModelBase {

    public String q;
    public String type;
    public int perpage;

    public int ticketissuer_id;

    public static final String TYPE_ALL = "all";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_PROGRAM = "program";
    public static final String TYPE_PERSON = "person";
    public static final String TYPE_VENUE = "venue";

    /**
     * Negative page size that both shorter constructors pass instead of a real count.
     */
    public static final int PERPAGE_ALL = -1;

    public SearchParamModel(String q, String type, int perpage, int ticketissuer_id) {
        this.q = q;
        this.type = type;
        this.perpage = perpage;
        this.ticketissuer_id = ticketissuer_id;
    }

    public SearchParamModel(String q) {
        this(q, TYPE_ALL, PERPAGE_ALL, 0);
    }

    /**
     * Uses an empty query string, so the issuer id is the only value the caller gives.
     */
    public SearchParamModel(int ticketissuer_id) {
        this("", TYPE_ALL, PERPAGE_ALL, ticketissuer_id);
    }

    @Override
    public String toString() {
        // Joins all four fields with pipes; for example, new SearchParamModel("rock") prints
        // "rock|all|-1|0".
        return q + "|" + type + "|" + perpage + "|" + ticketissuer_id;
    }
}
