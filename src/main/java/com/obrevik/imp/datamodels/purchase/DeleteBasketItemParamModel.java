/*
 * Carries a basket id and the item ids to remove from that basket as request parameters.
 */
package com.obrevik.imp.datamodels.purchase;

import com.obrevik.imp.datamodels.ParamModelBase;

import java.util.ArrayList;

public class DeleteBasketItemParamModel extends ParamModelBase {
    public String basket_id;
    public ArrayList basket_item_id;

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show
     * here. The raw ArrayList puts no type limit on its elements.
     */
    public DeleteBasketItemParamModel(String basket_id, ArrayList basket_item_id) {
        this.basket_id = basket_id;
        this.basket_item_id = basket_item_id;
    }
}
