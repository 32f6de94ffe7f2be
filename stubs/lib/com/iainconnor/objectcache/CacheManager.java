/* Stand-in for the ObjectCache library's CacheManager (com.iainconnor.objectcache, not served here):
 * stores objects as JSON (Gson) in a DiskCache, each with its expiry time. */
package com.iainconnor.objectcache;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Type;

public class CacheManager {
    private static final String TAG = "CacheManager";
    private static final String VERSION = "version";
    private static final String EXPIRES = "expires";
    private static final String VALUE = "value";

    public enum ExpiryTimes {
        ONE_MINUTE(60);

        private final int seconds;

        ExpiryTimes(int seconds) {
            this.seconds = seconds;
        }

        public int asSeconds() {
            return seconds;
        }
    }

    private static CacheManager instance;

    private final Gson gson = new Gson();
    private DiskCache diskCache;

    private CacheManager(DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    /**
     * One CacheManager per process. It always adopts the DiskCache it is given, so a newer caller
     * (e.g. a new Application in the same JVM) never writes into an older, perhaps deleted, folder.
     */
    public static synchronized CacheManager getInstance(DiskCache diskCache) {
        if (instance == null) {
            instance = new CacheManager(diskCache);
        } else {
            instance.diskCache = diskCache;
        }
        return instance;
    }

    /** True when the key has an entry of this app version that has not expired. */
    public boolean exists(String key) {
        return readLive(key) != null;
    }

    /**
     * Returns the value read as {@code type} (or {@code cls} when type is null), or null when the
     * key is absent, expired or unreadable.
     */
    public Object get(String key, Class<?> cls, Type type) {
        JsonObject entry = readLive(key);
        if (entry == null) {
            return null;
        }
        try {
            return gson.fromJson(entry.get(VALUE), type != null ? type : cls);
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot read cached " + key, e);
            return null;
        }
    }

    /**
     * Stores the value for expirySeconds from now. allowStale is accepted for the caller's sake;
     * an expired entry is never answered here.
     */
    public void put(String key, Object value, int expirySeconds, boolean allowStale) {
        JsonObject entry = new JsonObject();
        entry.addProperty(VERSION, diskCache.getAppVersion());
        entry.addProperty(EXPIRES, System.currentTimeMillis() + expirySeconds * 1000L);
        entry.add(VALUE, gson.toJsonTree(value));
        try {
            diskCache.write(key, entry.toString());
        } catch (IOException e) {
            Log.w(TAG, "Cannot store " + key, e);
        }
    }

    public void clear() throws IOException {
        diskCache.clear();
    }

    /** The stored entry when it belongs to this app version and has not expired, else null. */
    private JsonObject readLive(String key) {
        String text;
        try {
            text = diskCache.read(key);
        } catch (IOException e) {
            Log.w(TAG, "Cannot read " + key, e);
            return null;
        }
        if (text == null) {
            return null;
        }
        try {
            JsonObject entry = JsonParser.parseString(text).getAsJsonObject();
            if (entry.get(VERSION).getAsInt() == diskCache.getAppVersion()
                    && entry.get(EXPIRES).getAsLong() > System.currentTimeMillis()) {
                return entry;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Unreadable cache entry for " + key, e);
        }
        // Expired, from another app version, or unreadable: it is dropped.
        diskCache.remove(key);
        return null;
    }
}
