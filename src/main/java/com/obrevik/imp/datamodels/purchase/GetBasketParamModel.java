/*
 * Carries the parameters for fetching a basket, optionally with delivery and payment choices.
 */
package com.obrevik.imp.datamodels.purchase;

import com.obrevik.imp.datamodels.ParamModelBase;

public class GetBasketParamModel extends ParamModelBase {
    public String basket_id;
    public boolean full_basket;
    public String delivery_option;
    public String payment_option;

    public GetBasketParamModel (String basket_id,boolean full_basket,String delivery_option,String payment_option){
        this.basket_id = basket_id;
        this.full_basket = full_basket;
        this.delivery_option = delivery_option;
        this.payment_option = payment_option;
    }

    /**
     * Leaves full_basket false and both delivery_option and payment_option null.
     */
    public GetBasketParamModel (String basket_id){
        this.basket_id = basket_id;
    }

}
