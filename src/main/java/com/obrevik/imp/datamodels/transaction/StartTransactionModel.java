/*
 * Reply to starting a payment: the URL to redirect to and the post data held as one string.
 */
package com.obrevik.imp.datamodels.transaction;

public class StartTransactionModel {
    public String redirect_url;
    public String post_array;
}
