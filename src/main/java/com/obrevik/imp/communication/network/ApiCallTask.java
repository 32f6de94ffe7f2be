package com.obrevik.imp.communication.network;

import android.os.AsyncTask;
import android.util.Log;

import com.obrevik.imp.communication.common.ApiErrorCodes;
import com.obrevik.imp.communication.common.ICallback;
import com.obrevik.imp.communication.configurations.ApiConfiguration;
import com.obrevik.imp.datamodels.ParamModelBase;
import com.obrevik.imp.managers.ApiManager;

import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * It's an abstract asynchrony task for call the  web service function,
 * pass the parameters, handling the timeout and possible errors,
 * initialize and pass the results to the {@link ICallback ICallback } interface's onSuccess method.
 */
public abstract class ApiCallTask<S extends ParamModelBase, T> extends
        AsyncTask<String, Void, ApiCallResult<T>> {

    protected static final String POST_PARAM_FORMAT_JSON = "json";

    protected static final String POST_PARAM_FORMAT_XML = "xml";

    /**
     * Application ID
     */
    protected String appID;

    /**
     * Additional api and http client configuration data.
     */
    protected ApiConfiguration apiConfiguration;

    /**
     * Function name for call.
     */
    protected String functionName;

    /**
     * Function's return type.
     */
    protected Type returnType;

    /**
     * Parameter pack for function call.
     */
    protected S requestObject;

    /**
     * Callback interface.
     */
    protected ICallback<T> iCallback;

    protected final String PARAM_APPID = "_app_id";

    private static final String TAG = "ApiCallTask";

    protected final String PARAM_FORMAT = "_format";

    protected final String PARAM_VERSION = "_version";

    protected final String PARAM_FUNCTION = "_function_name";

    protected final String PARAM_REQUEST = "_request";

    /**
     * @throws UnknownHostException if no network is available
     */
    public ApiCallTask(ApiConfiguration apiConfiguration,
            String functionName, S requestObject, Type returnType,
            ICallback<T> callback) throws UnknownHostException {
        // Checked before any field is set. Without a network no task exists, and the caller gets
        // an UnknownHostException to map to code 2.
        if (!ApiManager.checkNetwork()) {
            throw new UnknownHostException();
        }

        this.appID = ApiManager.getAppID();
        this.apiConfiguration = apiConfiguration;
        this.functionName = functionName;
        this.requestObject = requestObject;
        this.returnType = returnType;
        this.iCallback = callback;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected ApiCallResult<T> doInBackground(String... params) {
        // Failure codes are 3 for a socket failure, 2 for an unknown host and 1 for anything else.
        // A normal return keeps whatever code performApiCall set.
        Exception ex = null;
        int error_code = 0;
        String message = null;

        try {
            return performApiCall(params);
        } catch (SocketException e) {
            ex = e;
            error_code = ApiErrorCodes.SERVER_NOT_RESPONDING_ERROR;
            message = e.getMessage();
        } catch (UnknownHostException e) {
            ex = e;
            error_code = ApiErrorCodes.NETWORK_ERROR;
            message = e.getMessage();
        } catch (Exception e) {
            ex = e;
            error_code = ApiErrorCodes.INTERNAL_ERROR;
            // Only this branch falls back to toString(). Socket and host failures may still carry
            // a null message.
            message = (e.getMessage() != null) ? e.getMessage() : e
                    .toString();
        }

        if (ex != null) {
            Log.e(TAG, "Error in function: " + functionName);
            ex.printStackTrace();
        }

        // Reached only after an exception, so payload stays null.
        ApiCallResult<T> result = new ApiCallResult<T>();
        result.error_code = error_code;
        result.error = message;
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            iCallback.onPreExecute();
        } catch (Exception e) {
            errorHandler(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(ApiCallResult<T> response) {
        super.onPostExecute(response);

        try {
            // Runs before the outcome callback, so it fires on both success and failure.
            iCallback.onPostExecute();
        } catch (Exception e) {
            errorHandler(e);
        }

        try {
            // A zero code delivers payload even when it is null.
            if (response.error_code == ApiErrorCodes.NO_ERRORS) {
                iCallback.onSuccess(response.payload);
            } else {
                iCallback.onFailed(response.error_code,
                        Arrays.asList(response.error));
            }
        } catch (Exception e) {
            // If onSuccess throws, onFailed is called as well, so one callback may see both.
            errorHandler(e);
        }
    }

    /**
     * This method is for handling execption.
     * 
     * @param e Exception
     */
    private void errorHandler(Exception e) {
        // Reports code 1 with the exception's toString() as the single detail. An exception thrown
        // by onFailed itself propagates out of here.
        int errorCode = ApiErrorCodes.INTERNAL_ERROR;
        ArrayList<String> errorParamList = new ArrayList<String>();
        errorParamList.add(e.toString());
        iCallback.onFailed(errorCode, errorParamList);
        e.printStackTrace();
    }

    /**
     * This method perform HTTP request with a connection timeout.
     * 
     * @param uri
     * @param params
     * @return
     * @throws Exception
     */
    protected String executeHttpRequest(URI uri, Map<String, String> params)
            throws Exception {
        // The socket timeout is passed first, then the connection timeout.
        return AndroidHttpClient.executeHttpRequest(uri, params,
                apiConfiguration.getSocketTimeout(),
                apiConfiguration.getConnectionTimeout());
    }

    /**
     * This function call the Web service function with the initialized
     * parameters.
     * 
     * @return
     * @throws Exception
     */
    public abstract ApiCallResult<T> performApiCall(String... params)
            throws Exception;

}
