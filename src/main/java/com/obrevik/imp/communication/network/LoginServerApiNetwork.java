/*
 * Both calls go through call, which starts an ApiCallTaskJson on AsyncTask's thread pool with an
 * untyped JsonElement result and wraps the caller's callback in a Forward. Forward passes the
 * lifecycle and failure calls straight on, and only on success turns the element into the type the
 * caller wants. If building or starting the task throws, the caller's callback is told at once
 * instead.
 */
package com.obrevik.imp.communication.network;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obrevik.imp.communication.common.ApiErrorCodes;
import com.obrevik.imp.communication.common.ICallback;
import com.obrevik.imp.communication.common.ILoginServerApi;
import com.obrevik.imp.datamodels.admission.user.loginserver.LoginServerParamModel;
import com.obrevik.imp.datamodels.admission.user.loginserver.ServerSettingsResult;
import com.obrevik.imp.managers.ApiManager;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

/**
 * The login server's calls, login and check_new_version, as JSON calls to the endpoint of
 * ApiManager's configuration. login answers the server settings, with the displayed programs
 * joined by '|' in asDisplayedPrograms; check_new_version hands on whether the app's version is
 * the newest.
 */
public class LoginServerApiNetwork implements ILoginServerApi {

    @Override
    public void login(LoginServerParamModel paramModel, final ICallback<ServerSettingsResult> callback) {
        call("login", paramModel, new Forward<ServerSettingsResult>(callback) {
            @Override
            ServerSettingsResult convert(JsonObject payload) {
                ServerSettingsResult settings = JsonHelper.getObject(payload.toString(), ServerSettingsResult.class);
                JsonElement programs = payload.get("asDisplayedPrograms");
                // An absent key keeps whatever Gson mapped from the same object.
                if (programs != null) {
                    settings.setAsDisplayedPrograms(programs.getAsString());
                }
                return settings;
            }
        });
    }

    @Override
    public void check_new_version(ICallback callback) {
        // Only version is set in this request; username and password stay null.
        call("check_new_version", new LoginServerParamModel(), new Forward<Boolean>(callback) {
            @Override
            Boolean convert(JsonObject payload) {
                // The reply must carry newest; without it, get returns null and the conversion
                // cannot yield a Boolean.
                return payload.get("newest").getAsBoolean();
            }
        });
    }

    private void call(String functionName, LoginServerParamModel paramModel, ICallback<JsonElement> callback) {
        try {
            // JsonElement, not JsonObject: an error answer may carry a null payload
            new ApiCallTaskJson<JsonElement>(ApiManager.getApiConfiguration(), functionName, paramModel,
                    new TypeToken<ApiCallResult<JsonElement>>() {
                    }.getType(), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (UnknownHostException e) {
            // Caught before the general case, so an unresolvable host maps to NETWORK_ERROR rather
            // than INTERNAL_ERROR.
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } catch (Exception e) {
            // A null exception message gives a one-element list holding null.
            callback.onFailed(ApiErrorCodes.INTERNAL_ERROR, Arrays.asList(e.getMessage()));
        }
    }

    /**
     * Hands a call's outcome on to the caller's callback, the payload converted.
     */
    private abstract static class Forward<R> implements ICallback<JsonElement> {
        /**
         * The callback that every Forward call is relayed to.
         */
        private final ICallback<R> callback;

        Forward(ICallback<R> callback) {
            this.callback = callback;
        }

        abstract R convert(JsonObject payload);

        @Override
        public void onPreExecute() throws Exception {
            callback.onPreExecute();
        }

        @Override
        public void onSuccess(JsonElement response) {
            // The success payload must be a JSON object; getAsJsonObject throws
            // IllegalStateException for an array, a primitive or JsonNull.
            callback.onSuccess(convert(response.getAsJsonObject()));
        }

        @Override
        public void onFailed(int errorCode, List errorMessageParams) {
            callback.onFailed(errorCode, errorMessageParams);
        }

        @Override
        public void onPostExecute() throws Exception {
            callback.onPostExecute();
        }
    }
}
