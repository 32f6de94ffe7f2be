package com.obrevik.imp.communication.common;

import java.util.List;

/**
 * Generic, Task-Callback interface implements behavior and connection
 * @param <T> - downloaded JSON will be managed to T class
 */
public interface ICallback<T> {
    /**
     * Both lifecycle hooks throw a checked Exception, so callers must catch or declare it.
     */
    void onPreExecute() throws Exception;
    void onSuccess(T response);
    void onFailed(int errorCode, List errorMessageParams);
    void onPostExecute()throws Exception;
}
