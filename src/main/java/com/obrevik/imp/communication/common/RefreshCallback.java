/*
 * CallbackBase sets this hook to true in onPreExecute and to false in onPostExecute.
 */
package com.obrevik.imp.communication.common;

public interface RefreshCallback {
    public void setRefreshing(boolean refreshing);
}
