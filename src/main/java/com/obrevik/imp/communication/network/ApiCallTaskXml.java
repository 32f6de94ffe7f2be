/*
 * Its one override, performApiCall, does a full round trip: it serialises the request model, sends
 * it with the app id, function name and configured version through the inherited
 * executeHttpRequest, parses the reply, and wraps the payload in an ApiCallResult. appID,
 * functionName, requestObject and apiConfiguration come from the ApiCallTask base.
 */
package com.obrevik.imp.communication.network;

import android.util.Log;

import com.obrevik.imp.communication.common.ICallback;
import com.obrevik.imp.communication.configurations.ApiConfiguration;
import com.obrevik.imp.datamodels.ParamModelBase;
import com.obrevik.imp.datamodels.admission.IConverter;

import java.io.StringWriter;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.core.Persister;

/**
 * Calls an XML function of the admission API: the request model is written by Simple XML and
 * posted as _request with _format=xml. The answer is read into the given result class, and a
 * stem result that converts is handed on as its converted model.
 */
public class ApiCallTaskXml<S extends ParamModelBase, T> extends ApiCallTask<S, T> {

    private static final String TAG = "ApiCallTaskXml";

    /**
     * Class<?> rather than Class<T>, because the class parsed may be a wire model whose convert()
     * yields T.
     */
    private Class<?> resultClass;

    public ApiCallTaskXml(ApiConfiguration apiConfiguration, String functionName, S requestObject,
                          Class<?> resultClass, ICallback<T> callback) throws UnknownHostException {
        super(apiConfiguration, functionName, requestObject, resultClass, callback);
        this.resultClass = resultClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ApiCallResult<T> performApiCall(String... params) throws Exception {
        Persister persister = new Persister();
        StringWriter requestXml = new StringWriter();
        persister.write(requestObject, requestXml);

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put(PARAM_APPID, appID);
        requestParams.put(PARAM_FUNCTION, functionName);
        requestParams.put(PARAM_VERSION, apiConfiguration.getApiVersion());
        requestParams.put(PARAM_FORMAT, POST_PARAM_FORMAT_XML);
        requestParams.put(PARAM_REQUEST, requestXml.toString());
        // Only parameter names are logged, so the serialised request, which for a login holds the
        // password, stays out of the log.
        Log.d(String.format("%s###%s", TAG, functionName), requestParams.keySet().toString());

        URI uri = new URI(apiConfiguration.getApiScheme(), null, apiConfiguration.getApiHost(),
                apiConfiguration.getApiPort(), apiConfiguration.getApiPath(), null, null);
        // Persister.read throws when the reply does not fit resultClass's mapping, and that
        // exception leaves performApiCall.
        Object response = persister.read(resultClass, executeHttpRequest(uri, requestParams));

        ApiCallResult<T> result = new ApiCallResult<T>();
        // The cast is unchecked, so a resultClass that neither is T nor converts to T fails only
        // where the payload is later used as T.
        result.payload = (T) (response instanceof IConverter ? ((IConverter) response).convert() : response);
        return result;
    }
}
