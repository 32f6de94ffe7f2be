/*
 * Buyer details in three groups: the buyer's own contact fields, a shipping_ set for delivery and
 * a billing_ set for invoicing.
 */
package com.obrevik.imp.datamodels.transaction;

public class BuyerData {

    public String firstname;
    public String lastname;
    public String email;
    public String phone;
    public String country;
    public String city;
    public String zip;
    public String street;

    public String shipping_firstname;
    public String shipping_lastname;
    public String shipping_email;
    public String shipping_phone;
    public String shipping_country;
    public String shipping_city;
    public String shipping_zip;
    public String shipping_street;
    public String shipping_comment;
    /**
     * Held as a string, not a boolean, so the checked state is stored as text.
     */
    public String billing_need_checked;
    public String billing_name;
    public String billing_taxnumber;
    public String billing_zip;
    public String billing_country;
    public String billing_city;
    public String billing_street;
}
