/*
 * Request parameters for starting payment of a basket. They carry the payment and delivery
 * options, the NFC delivery checkbox, the buyer profile and the return addresses, all set at once
 * by the single constructor.
 */
package com.obrevik.imp.datamodels.transaction;

import com.obrevik.imp.datamodels.ParamModelBase;
import com.obrevik.imp.datamodels.client.ClientProfileModel;

public class StartTransactionParamModel extends ParamModelBase {
    public String basket_id;
    public String payment_option;
    public boolean chechbox_nfc_delivery;
    public String delivery_option;
    /**
     * Buyer data is a ClientProfileModel here, not this package's BuyerData.
     */
    public ClientProfileModel buyer_data;
    public ReturnUrl return_url;

    public StartTransactionParamModel(String basket_id, String payment_option, boolean chechbox_nfc_delivery, String delivery_option, ClientProfileModel buyer_data, ReturnUrl return_url) {
        this.basket_id = basket_id;
        this.payment_option = payment_option;
        this.chechbox_nfc_delivery = chechbox_nfc_delivery;
        this.delivery_option = delivery_option;
        this.buyer_data = buyer_data;
        this.return_url = return_url;
    }

}
