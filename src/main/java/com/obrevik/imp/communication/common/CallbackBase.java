/*
 * Base for request callbacks that shows a busy indicator while a call runs and reports failures,
 * leaving onSuccess to subclasses. The constructor decides the indicator. Those given a
 * RefreshCallback clear progressBar, so onPreExecute and onPostExecute toggle its refreshing
 * state. Those given a message keep progressBar set and show or hide a UIManager progress bar
 * keyed by getUIElementName.
 */
package com.obrevik.imp.communication.common;

import android.app.Activity;
import android.app.Fragment;

import com.obrevik.imp.managers.UIManager;

import java.util.List;

public abstract class CallbackBase<T> implements ICallback<T> {

    Activity activity;
    Fragment fragment;
    boolean showProgressBar = true;
    RefreshCallback mRefreshCallback;
    boolean progressBar = true;
    CharSequence message;

    public CallbackBase(Activity activity, Fragment fragment, RefreshCallback refreshCallback) {
        this.activity = activity;
        this.fragment = fragment;
        mRefreshCallback = refreshCallback;
        progressBar = false;
    }

    public CallbackBase(Activity activity, Fragment fragment, CharSequence message, boolean showProgressBar){
        this.activity = activity;
        this.fragment = fragment;
        this.message = message;
        this.showProgressBar = showProgressBar;
    }

    public CallbackBase(Activity activity, RefreshCallback refreshCallback) {
        this.activity = activity;
        mRefreshCallback = refreshCallback;
        progressBar = false;
    }

    public CallbackBase(Activity activity, CharSequence message, boolean showProgressBar){
        this.activity = activity;
        this.message = message;
        this.showProgressBar = showProgressBar;
    }


    @Override
    public void onPreExecute() throws Exception {
        // Trace: a message constructor with showProgressBar false gives true && false, then false
        // || false, so no indicator appears; the refresh constructors fail the first test and pass
        // the second.
        if (progressBar && showProgressBar) {
            UIManager.showProgressBar(activity, this.getUIElementName(), message, showProgressBar);
        } else if (progressBar == false || showProgressBar) {
            mRefreshCallback.setRefreshing(true);
        }
    }

    /**
     * This key pairs the show call with the hide call, for example the activity class name, a "-",
     * and the fragment class name. The activity-only constructors leave fragment null, so the key
     * is just the activity name.
     */
    protected String getUIElementName() {
        return activity.getClass().getName() + (fragment != null ? "-" + fragment.getClass().getName() : "");
    }

    @Override
    public void onPostExecute() throws Exception {
        if (progressBar && showProgressBar) {
            UIManager.hideProgressBar(this.getUIElementName());
        } else if (progressBar == false || showProgressBar) {
            mRefreshCallback.setRefreshing(false);
        }
    }

    @Override
    public void onFailed(int errorCode, List errorMessageParams) {
        UIManager.showErrorMessage(activity, errorCode, errorMessageParams);

    }
}
