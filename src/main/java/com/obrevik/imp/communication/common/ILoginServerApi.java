/*
 * Login-server calls named like AdmissionApiConstants.FUNCTION_LOGIN and
 * FUNCTION_CHECK_NEW_VERSION; login yields ServerSettingsResult, and check_new_version takes an
 * ICallback with no type argument.
 */
package com.obrevik.imp.communication.common;

import com.obrevik.imp.datamodels.admission.user.loginserver.LoginServerParamModel;
import com.obrevik.imp.datamodels.admission.user.loginserver.ServerSettingsResult;

public interface ILoginServerApi {

    void login(LoginServerParamModel paramModel, ICallback<ServerSettingsResult> callback);
    void check_new_version(ICallback callback);

}
