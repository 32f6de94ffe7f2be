/*
 * Request parameters for client account calls, each built with a token. The four constructors fill
 * different subsets: a full profile update with nickname, remark, newsletter and birthdate, a
 * shorter profile update, a password change, and a token-only form. Fields that a constructor does
 * not take keep the Java defaults of null or false.
 */
package com.obrevik.imp.datamodels.client;

import com.obrevik.imp.datamodels.ParamModelBase;

public class ClientProfileParamModel extends ParamModelBase {


    public String token,oldpassword, newpassword, nickname, firstname, lastname,company,phone,remark,city,zip,street,country;
    public boolean newsletter;
    public String birthdate;

    public ClientProfileParamModel(String token, String firstname, String lastname, String nickname, String company, String phone, String remark, boolean newsletter, String city, String zip, String street, String country, String birthdate){
        this.token = token;
        this.firstname = firstname;
        this.lastname = lastname;
        this.nickname = nickname;
        this.company = company;
        this.phone = phone;
        this.remark = remark;
        this.newsletter = newsletter;
        this.city = city;
        this.zip = zip;
        this.street = street;
        this.country = country;
        this.birthdate = birthdate;
    }   public ClientProfileParamModel(String token, String firstname, String lastname, String company, String phone, String city, String zip, String street, String country){
        this.token = token;
        this.firstname = firstname;
        this.lastname = lastname;
        this.nickname = nickname;
        this.company = company;
        this.phone = phone;
        this.remark = remark;
        this.newsletter = newsletter;
        this.city = city;
        this.zip = zip;
        this.street = street;
        this.country = country;
        this.birthdate = birthdate;
    }

    /**
     * Sets only the token and the two passwords. Every profile field stays null and newsletter
     * stays false.
     */
    public ClientProfileParamModel(String token, String oldpassword,String newpassword){
        this.token = token;
        this.oldpassword = oldpassword;
        this.newpassword = newpassword;

    }

    /**
     * Sets the token alone and leaves every other field at its default.
     */
    public ClientProfileParamModel(String token){
        this.token = token;

    }
}
