/*
 * Request parameters for looking up a transaction in progress by basket, with a flag for full
 * data.
 */
package com.obrevik.imp.datamodels.transaction;

import com.obrevik.imp.datamodels.ParamModelBase;

public class GetTransactionInProgressParamModel extends ParamModelBase {
    public String basket_id;
    public boolean full_data;
    public String transaction_id;
    public String token;

    /**
     * Sets only basket_id and full_data; transaction_id and token stay null until they are
     * assigned directly.
     */
    public GetTransactionInProgressParamModel(String basket_id, boolean full_data) {
        this.basket_id = basket_id;
        this.full_data = full_data;
    }

}
