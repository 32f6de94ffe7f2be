/*
 * Sends one call to the JSON API as a map holding the app id, function name, API version, format
 * and the request serialized to JSON. It then parses the reply with JsonHelper into an
 * ApiCallResult using returnType. It runs inside ApiCallTask.doInBackground, so any exception here
 * is mapped to an error code there. When the reply reports an expired token and a request object
 * exists, it fetches a new token with the stored credentials, writes it into the request JSON and
 * into ApiManager, and sends the request once more.
 */
package com.obrevik.imp.communication.network;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.obrevik.imp.communication.common.ApiErrorCodes;
import com.obrevik.imp.communication.common.ICallback;
import com.obrevik.imp.communication.configurations.ApiConfiguration;
import com.obrevik.imp.datamodels.ParamModelBase;
import com.obrevik.imp.datamodels.client.ClientTokenModel;
import com.obrevik.imp.datamodels.client.ClientTokenParamModel;
import com.obrevik.imp.managers.ApiManager;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class call the JSON API's function, by initialized parameters,
 * handling the timeout and possible errors,
 * initialize and pass the results to the {@link ICallback ICallback } interface's onSuccess method.
 */
public class ApiCallTaskJson<T> extends
        ApiCallTask<ParamModelBase, T> {

    private static final String TAG = "ApiCallTaskJson";

    public ApiCallTaskJson(ApiConfiguration apiConfiguration,
            String functionName, ParamModelBase requestObject, Type returnType,
            ICallback<T> callback) throws UnknownHostException {
        super(apiConfiguration, functionName, requestObject, returnType,
                callback);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obrevik.imp.communication.network.ApiCallTask#performApiCall(String...)
     */
    @Override
    public ApiCallResult<T> performApiCall(String... params)
            throws Exception {
        // requestObjectJson stays null when there is no request object. The token retry below is
        // guarded by the same null check, so it never splits a null string.
        String resultString, requestObjectJson = null;
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put(PARAM_APPID, appID);
        requestParams.put(PARAM_FUNCTION, functionName);
        requestParams.put(PARAM_VERSION, apiConfiguration.getApiVersion());
        requestParams.put(PARAM_FORMAT, POST_PARAM_FORMAT_JSON);
        if (requestObject != null) {
            requestObjectJson = JsonHelper.toString(requestObject);
            requestParams.put(PARAM_REQUEST, requestObjectJson);
        }

        // only the parameter names are logged, the request may carry the session token
        Log.d(String.format("%s###%s", TAG, functionName),
                requestParams.keySet().toString());

        URI uri = new URI(apiConfiguration.getApiScheme(), null,
                apiConfiguration.getApiHost(), apiConfiguration.getApiPort(),
                apiConfiguration.getApiPath(), null, null);
        resultString = executeHttpRequest(uri, requestParams);
        ApiCallResult<T> result = JsonHelper
                .getObject(resultString, returnType);

        // 5002: the session token is no longer valid
        if (result.error_code == ApiErrorCodes.TOKEN_EXPIRED) {
            // Without a request object there is no token to swap, so the expired result is
            // returned unchanged.
            if (requestObject != null) {
                // Reissuing the request with the new token

                ClientTokenParamModel logonParam = new ClientTokenParamModel(
                        ApiManager.getUserName(), ApiManager.getPassword());

                // The token request reuses the same URI, app id and version. It names the
                // get_token function and sends the user name and password held by ApiManager.
                Map<String, String> logonRequestParams = new HashMap<String, String>();
                logonRequestParams.put(PARAM_APPID, appID);
                logonRequestParams.put(PARAM_VERSION, apiConfiguration.getApiVersion());
                logonRequestParams.put(PARAM_FORMAT, POST_PARAM_FORMAT_JSON);
                logonRequestParams.put(PARAM_FUNCTION, "get_token");
                logonRequestParams.put(PARAM_REQUEST,
                        JsonHelper.toString(logonParam));

                String logonResultString = executeHttpRequest(uri,
                        logonRequestParams);
                ApiCallResult<ClientTokenModel> logonResult = JsonHelper
                        .getObject(
                                logonResultString,
                                new TypeToken<ApiCallResult<ClientTokenModel>>() {
                                }.getType());
                // A failed login has no token: the call's own 5002 is returned.
                if (logonResult.payload == null) {
                    return result;
                }

                // replace session token
                String[] paramParts = requestObjectJson.split("\"");
                // Splitting on double quotes leaves each quoted name and value as its own piece.
                // For example, {"token":"abc"} gives {, token, :, abc and }. A piece equal to
                // token means the JSON has that key, and every occurrence of the currently stored
                // token text is then replaced with the new one.
                for (String param : paramParts) {
                    if (param.equals("token")) {
                        requestObjectJson = requestObjectJson.replace(
                                ApiManager.getToken(),
                                logonResult.payload.token);
                    }
                }

                // This must come after the loop, because the replacement finds the old token
                // through ApiManager.getToken(), which returns the new one after this line. The
                // new token is stored even when the request JSON had no token key.
                ApiManager.setToken(logonResult.payload.token);

                // set the new token to the request parameters:
                requestParams.remove(PARAM_REQUEST);
                requestParams.put(PARAM_REQUEST, requestObjectJson);

                // Only one retry is made. If this answer also reports an expired token, it is
                // returned as is.
                resultString = executeHttpRequest(uri,
                        requestParams);
                result = JsonHelper
                        .getObject(resultString, returnType);
            }
        }
        return result;
    }
}
