/*
 * Request model for the admission login, written by Simple XML.
 */
package com.obrevik.imp.datamodels.admission.user;

import com.obrevik.imp.datamodels.ParamModelBase;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Admission login (STEM5): the user's name and password.
 */
@Root(name = "dto_as_login_req")
public class LoginParamModel extends ParamModelBase {

    @Element(name = "username")
    String userName;

    @Element(name = "password")
    String password;

    public LoginParamModel(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
