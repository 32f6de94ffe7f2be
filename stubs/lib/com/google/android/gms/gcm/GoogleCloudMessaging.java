/* Stand-in for Google Cloud Messaging (Play services, not served here): register() makes a random
 * registration id, kept for the life of the instance; nothing goes over the network. */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {
    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int ID_LENGTH = 64;

    private static GoogleCloudMessaging instance;

    private final Context context;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /** One instance per application; a new Application object (as in tests) gets a fresh one. */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new GoogleCloudMessaging(app);
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER_ID");
        }
        if (registrationId == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder id = new StringBuilder(ID_LENGTH);
            for (int i = 0; i < ID_LENGTH; i++) {
                id.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
            }
            registrationId = id.toString();
        }
        return registrationId;
    }
}
