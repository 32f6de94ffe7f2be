package com.obrevik.imp.gcm;

/**
 * Told when GcmHelper's push registration has ended.
 */
public interface GcmListener {
    void onGcmRegistrationFinished(boolean success);
}
