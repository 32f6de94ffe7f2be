/*
 * Gets a push registration id for the device and makes sure the backend lists it as a push target,
 * then reports the outcome through the GcmListener given to setCallback. startGcmRegistration
 * checks Play Services, reuses an id stored for the current app version, or else registers on a
 * background AsyncTask. A new id is compared with the targets from get_client_push_targets and
 * added with add_client_push_target when absent, and then stored. All state is static and shared
 * between the worker thread and UI callbacks, and callbackCaller reads the flags to decide when
 * the sequence has ended. setCallback must run first, because every reporting path dereferences
 * the listener.
 */
package com.obrevik.imp.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obrevik.imp.BuildConfig;
import com.obrevik.imp.R;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.gcm.SimpleModel;
import com.obrevik.imp.datamodels.gcm.register.AddPushTargetParamModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.PrefsManager;

import java.io.IOException;
import java.util.List;

public class GcmHelper {

    static final private String    TAG                            = "GcmHelper";
    /**
     * Preference keys for the accepted registration id and for the app version code it was saved
     * under.
     */
    static private final String    GCM_REG_ID                     = "gcmRegistrationId";
    static private final String    GCM_REG_APP_VERSION            = "gcmRegisteredAppVersion";
    /**
     * Request code passed with the Play Services error dialog.
     */
    static private final int       PLAY_SERVICES_RESOLUTION_REQUEST  = 9000;

    static Activity        sActivity;
    static GoogleCloudMessaging sGcm;
    static GcmListener      callback;

    /**
     * Current registration id, either loaded from preferences or returned by GCM. The backend
     * comparison and the storage step both read it.
     */
    static String          mRegId;
    static GetPushTargetsModel pushTargets;
    /**
     * Progress flags, reset at the start of each registration and combined in callbackCaller.
     * errorHappened alone is enough to end the sequence with failure.
     */
    static boolean getTargetsSuccess = false;
    static boolean sendIdToBackendSuccess = false;
    static boolean errorHappened = false;
    static boolean registrationFinished = false;

    public static void setCallback(GcmListener callback) {
        GcmHelper.callback = callback;
    }

    /**
     * Resets the flags before anything else so a previous attempt cannot satisfy callbackCaller.
     * With a valid stored id it reports success at once, without contacting GCM or the backend.
     * Without one it posts registerInBackground to the UI thread. When Play Services is
     * unavailable it only logs, and the listener is not called.
     */
    public static void startGcmRegistration(Activity activity) {
        errorHappened = false;
        getTargetsSuccess = false;
        sendIdToBackendSuccess = false;
        registrationFinished = false;
        sActivity = activity;

        if (checkPlayServices(sActivity)) {
            sGcm = GoogleCloudMessaging.getInstance(sActivity);
            mRegId = getRegistrationId();
            if (mRegId == null) {
                sActivity.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       registerInBackground();
                   }
                });
            } else {
                callback.onGcmRegistrationFinished(true);
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-recoverable code shows the Play
     * Services error dialog, and the cast means the context must be an Activity. Any other code is
     * only logged. Both failure cases return false.
     */
    private static boolean checkPlayServices(Context context) {
        boolean ok = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Returns the stored id only when it is non-null, non-empty and saved under the current
     * version code. For example, a value saved with version 12 is ignored once
     * BuildConfig.VERSION_CODE is 13, which forces a fresh registration after each app update. An
     * unset version reads as 0.
     */
    private static String getRegistrationId() {
        String registrationId = PrefsManager.getString(GCM_REG_ID, null);
        if (registrationId == null) {
            Log.i(TAG, "Registration not found.");
            return null;
        }
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration is empty.");
            return null;
        }

        int registeredVersion = PrefsManager.getInt(GCM_REG_APP_VERSION, 0);
        int currentVersion = BuildConfig.VERSION_CODE;
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return null;
        }

        Log.i(TAG, "Registration found: " + registrationId);
        return registrationId;
    }

    /**
     * Registers in doInBackground, off the UI thread, because GCM registration is a blocking
     * network call. On success the backend check is posted to the UI thread and runs independently
     * of this task. An IOException marks the whole sequence as failed. onPostExecute then sets
     * registrationFinished and re-checks completion on the UI thread, so whichever finishes last,
     * this task or the backend callbacks, triggers the report.
     */
    private static void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    // sGcm is normally set by startGcmRegistration; this covers the case where it
                    // is still null.
                    if (sGcm == null) {
                        sGcm = GoogleCloudMessaging.getInstance(sActivity);
                    }
                    mRegId = sGcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + mRegId;

                    sActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendRegistrationIdToBackend();
                        }
                    });
                } catch (IOException ex) {
                    errorHappened  = true;
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                registrationFinished = true;
                callbackCaller();
            }
        }.execute(null, null, null);

    }

    /**
     * Fetches the backend's push targets for the current token, and getTargetsSuccess is set as
     * soon as the list arrives. A target whose Push_Id equals mRegId means nothing more is needed.
     * Otherwise the id is added with add_client_push_target. Only after that call succeeds are the
     * id and BuildConfig.VERSION_CODE written to preferences, where a later getRegistrationId call
     * finds them.
     */
    private static void sendRegistrationIdToBackend() {
        final IObreVikApi api = ApiManager.getObreVikApi();

            api.get_client_push_targets(new GetPushTargetsParamModel(ApiManager.getToken()),
                    new CallbackBase<GetPushTargetsModel>(sActivity, sActivity.getResources().getString(R.string.dialog_checking), true) {
                        @Override
                        public void onPostExecute() throws Exception {
                            // Re-checks completion after the base handling, so the report can fire
                            // if the other flags are already set.
                            super.onPostExecute();
                            callbackCaller();
                        }

                        @Override
                        public void onFailed(int errorCode, List params) {
                            // The error flag is set and reported before the base failure handling
                            // runs.
                            Log.e(TAG, errorCode + ": " + params.toString());
                            errorHappened = true;
                            callbackCaller();
                            super.onFailed(errorCode, params);
                        }

                        @Override
                        public void onSuccess(GetPushTargetsModel getPushTargetsModel) {
                            pushTargets = getPushTargetsModel;
                            getTargetsSuccess = true;

                            // PushPlatforms and each Push_Id are dereferenced, so the response
                            // must supply both as non-null.
                            for (GetPushTargetsModel.PushPlatformModel pp : pushTargets.PushPlatforms) {
                                Log.i(TAG, "Checking ID " + pp.Push_Id);
                                if (pp.Push_Id.equals(mRegId)) {
                                    Log.i(TAG, "The ID is registered");
                                    sendIdToBackendSuccess = true;
                                    callbackCaller();
                                    return;
                                }
                            }
                            Log.i(TAG, "The ID is not registered");
                            sActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    api.add_client_push_target(new AddPushTargetParamModel(ApiManager.getToken(), mRegId),
                                            new CallbackBase<SimpleModel>(sActivity, sActivity.getResources().getString(R.string.dialog_checking), true) {

                                                @Override
                                                public void onSuccess(SimpleModel addSimpleModel) {
                                                    sendIdToBackendSuccess = true;

                                                    PrefsManager.putString(GCM_REG_ID, mRegId);
                                                    PrefsManager.putInt(GCM_REG_APP_VERSION, BuildConfig.VERSION_CODE);

                                                    if (!sendIdToBackendSuccess) {
                                                        errorHappened = true;
                                                    }
                                                    callbackCaller();
                                                }

                                                @Override
                                                public void onFailed(int errorCode, List params) {
                                                    errorHappened = true;
                                                    callbackCaller();
                                                    super.onFailed(errorCode, params);
                                                }
                                            });
                                }
                            });
                        }
                    });
    }

    /**
     * Reports failure as soon as errorHappened is set. It reports success once the targets were
     * fetched, the id is confirmed on the backend and the GCM task has finished. Otherwise it
     * returns false and waits for a later call. For example, if the backend confirms the id before
     * onPostExecute runs, registrationFinished is still false and nothing is reported;
     * onPostExecute then calls this again and reports success.
     */
    private static boolean callbackCaller() {
        if (errorHappened || (getTargetsSuccess && sendIdToBackendSuccess && registrationFinished)) {
            callback.onGcmRegistrationFinished(!errorHappened);
            return true;
        } else {
            return false;
        }
    }
}
