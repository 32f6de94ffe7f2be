/*
 * Carries the item to fetch ratings for, plus paging and filter options.
 */
package com.obrevik.imp.datamodels.rating;

import com.obrevik.imp.datamodels.ParamModelBase;

public class RatingParamModel extends ParamModelBase {
    public String item_type;
    public String item_id;
    public boolean count_only;
    public int systemtype;
    public int page;
    public int perpage;

    /**
     * Sets only the item; count_only stays false and systemtype, page and perpage stay 0 until
     * assigned directly.
     */
    public RatingParamModel(String item_type, String item_id) {
        this.item_type = item_type;
        this.item_id = item_id;
    }
}
