package com.obrevik.imp.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 
 * Access with this manager to the shared preferences.
 */
public class PrefsManager {
	/**
	 * Preference keys. Changing a value orphans data already stored under the old key.
	 */
	public static final String USERNAME = "userName";
	public static final String PASSWORD = "password";
	public static final String TOKEN = "token";
	public static final String APPID = "appID";
	public static final String COUNTRY = "country";
	public static final String LANGUAGE = "language";
	public static final String BASKET_ID = "basketId";
	public static final String NICKNAME = "nickname";
	public static final String CURRENT_CITY = "currentCity";

	private SharedPreferences prefs;
	private static PrefsManager instance;

	/**
	 * Uses the app's default shared preferences file.
	 */
	private PrefsManager(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

    /**
     * Must run before LocationManager and UIManager, whose constructors read preferences. A second
     * call throws.
     */
    public static void init(Context context) throws Exception {
        if (instance != null) {
            throw new IllegalStateException("PrefsManager already initialized!");
        }
        instance = new PrefsManager(context);
    }

	/**
	 * Query preferences by name
	 * 
	 * @param name
	 *            name of the preference
	 * @param def
	 *            default value of the preference
	 */
	public static String getString(String name, String def) {
		// Every accessor throws NullPointerException if init() has not run. def is returned when
		// the key is absent.
		return instance.prefs.getString(name, def);
	}

	/**
	 * Store string value to preferences
	 */
	public static void putString(String name, String value) {
		// apply() writes to disk asynchronously, but the new value can be read back immediately.
		instance.prefs.edit().putString(name, value).apply();
	}

	/**
	 * Query preferences by name
	 * 
	 * @param name
	 *            name of the preference
	 * @param def
	 *            default value of the preference
	 */
	public static int getInt(String name, int def) {
		// Throws ClassCastException if the key holds a value of another type.
		return instance.prefs.getInt(name, def);
	}

	/**
	 * Store int value to preferences
	 */
	public static void putInt(String name, int value) {
		instance.prefs.edit().putInt(name, value).apply();
	}

	/**
	 * Query preferences by name
	 * 
	 * @param name
	 *            name of the preference
	 * @param def
	 *            default value of the preference
	 */
	public static boolean getBoolean(String name, boolean def) {
		return instance.prefs.getBoolean(name, def);
	}

	/**
	 * Store boolean value to preferences
	 */
	public static void putBoolean(String name, boolean value) {
		instance.prefs.edit().putBoolean(name, value).apply();
	}

	/**
	 * Remove preferences by name
	 * 
	 * @param name
	 *            name of the preference
	 */
	public static void remove(String name) {
		// Removing a key that does not exist has no effect.
		instance.prefs.edit().remove(name).apply();
	}

}
