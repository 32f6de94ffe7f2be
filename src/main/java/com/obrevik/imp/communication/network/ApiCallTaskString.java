/*
 * Fetches the text at a full URL given by the caller and returns it unparsed as the payload. The
 * base fields for function name, request object and return type are left null.
 */
package com.obrevik.imp.communication.network;

import com.obrevik.imp.communication.common.ICallback;
import com.obrevik.imp.communication.configurations.ApiConfiguration;
import com.obrevik.imp.datamodels.ParamModelBase;

import java.net.URI;
import java.net.UnknownHostException;

public class ApiCallTaskString extends ApiCallTask<ParamModelBase, String> {

	String url;

	public ApiCallTaskString(ApiConfiguration apiConfiguration, String url, ICallback<String> callback) throws UnknownHostException {
		super(apiConfiguration, null, null, null, callback);

		this.url = url;
	}

	@Override
	public ApiCallResult<String> performApiCall(String... params) throws Exception {
		ApiCallResult<String> result = new ApiCallResult<String>();

		URI uri = new URI(url);
		// No parameter map is passed, so no app id or function name is sent.
		String resultString = executeHttpRequest(uri, null);
		result.payload = resultString;
		return result;
	}
}
