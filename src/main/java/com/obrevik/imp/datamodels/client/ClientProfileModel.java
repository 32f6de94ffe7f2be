/*
 * Client profile record with name and email, separate shipping and billing address blocks, and a
 * general contact address. Besides the string fields it holds the int client_id and two flags.
 * Birthdate and billing_need_checked are also strings.
 */
package com.obrevik.imp.datamodels.client;

public class ClientProfileModel {
    public String  nickname, firstname, lastname, email;

    public String shipping_country,shipping_city,shipping_street,shipping_zip,shipping_firstname,shipping_lastname,shipping_phone,shipping_email,shipping_comment;
    public String billing_country,billing_city,billing_street,billing_zip,billing_name,billing_taxnumber,billing_need_checked;
    public String country,city,street,zip,company,phone,remark,birthdate;
    public int client_id;
    public boolean newsletter, authenticated;
}
