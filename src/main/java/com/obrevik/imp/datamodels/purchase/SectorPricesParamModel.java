/*
 * Carries an event id and two boolean filters for requesting sector prices.
 */
package com.obrevik.imp.datamodels.purchase;

import com.obrevik.imp.datamodels.ParamModelBase;

public class SectorPricesParamModel extends ParamModelBase {
    public int netevent_id;
    public boolean available_only;
    public boolean compact_prices;

    /**
     * Leaves available_only and compact_prices false.
     */
    public SectorPricesParamModel(int netevent_id) {
        this.netevent_id = netevent_id;
    }

    public SectorPricesParamModel(int netevent_id, boolean available_only, boolean compact_prices) {
        this.netevent_id = netevent_id;
        this.available_only = available_only;
        this.compact_prices = compact_prices;
    }
}
