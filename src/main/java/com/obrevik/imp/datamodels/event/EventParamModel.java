/*
 * Event query parameters: lists of category, subcategory, city and venue ids, three flags, a date
 * range held as strings, and paging through per_page and page.
 */
package com.obrevik.imp.datamodels.event;

import com.obrevik.imp.datamodels.ParamModelBase;

import java.util.List;

public class EventParamModel extends ParamModelBase {
    public List<String> categories;
    public List<String> subcategories;
    public List<String> cities;
    public List<String> venues;
    public boolean group_by_program;
    public boolean last_minute;
    public boolean foreign;
    public String from_date;
    public String to_date;
    public int per_page;
    public int page;
    public String token;
    public String source_id;

    /**
     * Leaves the lists null, the flags false and both paging values at 0.
     */
    public EventParamModel(){

    }

    /**
     * Stores the caller's lists by reference, so later changes to those lists show here. Token and
     * source_id are not set here and must be assigned directly.
     */
    public EventParamModel(List<String> categories, List<String> subcategories, List<String> cities, List<String> venues, boolean group_by_program, boolean last_minute, boolean foreign, String from_date, String to_date, int per_page, int page){
        this.categories = categories;
        this.subcategories = subcategories;
        this.cities = cities;
        this.venues = venues;
        this.group_by_program = group_by_program;
        this.last_minute = last_minute;
        this.foreign = foreign;
        this.from_date = from_date;
        this.to_date = to_date;
        this.per_page = per_page;
        this.page = page;
    }
}
