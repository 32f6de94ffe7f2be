/*
 * Posts a raw request string to the configured API address and returns the response text unparsed
 * as the payload. The base fields for function name, request object and return type are null. The
 * call is named by object_name instead, and aserver carries the admission server name from the
 * configuration.
 */
package com.obrevik.imp.communication.network;

import android.util.Log;

import com.obrevik.imp.communication.common.ICallback;
import com.obrevik.imp.communication.configurations.ApiConfiguration;
import com.obrevik.imp.datamodels.ParamModelBase;

import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class ApiCallTaskStringList extends ApiCallTask<ParamModelBase, String> {

	private final String STEM4_PARAM_REQUEST_STRING = "request_string";
	private final String PARAM_OBJECT_NAME = "object_name";

	String stringObject;
	String objectName;

	public ApiCallTaskStringList(ApiConfiguration apiConfiguration, String stringObject, String objectName, ICallback<String> callback) throws UnknownHostException {
		super(apiConfiguration, null, null, null, callback);

		this.stringObject = stringObject;
		this.objectName = objectName;
	}

	@Override
	public ApiCallResult<String> performApiCall(String... params) throws Exception {
			URI uri = new URI(apiConfiguration.getApiScheme(), null, apiConfiguration.getApiHost(), apiConfiguration.getApiPort(), apiConfiguration.getApiPath(), null, null);
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put(PARAM_OBJECT_NAME, objectName);
			requestParams.put(STEM4_PARAM_REQUEST_STRING, stringObject);
			requestParams.put("aserver", apiConfiguration.getAdmissionServerName());
			ApiCallResult<String> result = new ApiCallResult<String>();
			result.payload = executeHttpRequest(uri, requestParams);
			// Logged only after the request returns. When executeHttpRequest throws, nothing is
			// logged here and ApiCallTask reports the error.
			Log.i("httppost", "objectname: " + objectName + ", stringlist: " + stringObject);
			return result;
	}

}
