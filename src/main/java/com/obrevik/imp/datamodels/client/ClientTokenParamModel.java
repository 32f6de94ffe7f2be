/*
 * Credential parameters: an email, with a password when the two-argument constructor is used.
 */
package com.obrevik.imp.datamodels.client;

import com.obrevik.imp.datamodels.ParamModelBase;

public class ClientTokenParamModel extends ParamModelBase {
    public String email, password;

    /**
     * The email-only form leaves password null.
     */
    public ClientTokenParamModel(String email){
        this.email = email;
    }

    public ClientTokenParamModel(String email, String password){
        this.email = email;
        this.password = password;
    }
}
