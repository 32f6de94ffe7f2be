package com.obrevik.imp.datamodels.admission.user.loginserver;

import com.obrevik.imp.BuildConfig;
import com.obrevik.imp.datamodels.ParamModelBase;

/**
 * Login server request: the admission user, and the app's version for check_new_version.
 */
public class LoginServerParamModel extends ParamModelBase {
    public String username, password;
    public String version = BuildConfig.VERSION_NAME;

    public LoginServerParamModel() {
    }

    public LoginServerParamModel(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
