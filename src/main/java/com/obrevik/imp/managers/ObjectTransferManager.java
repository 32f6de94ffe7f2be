package com.obrevik.imp.managers;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * Easy way to share objects between activities, but use carefully.
 *
 */
public class ObjectTransferManager {
    /**
     * One-shot handoff between activities. Putting under an existing name replaces the earlier
     * object.
     */
    private static Map<String, Object> map = new HashMap<String, Object>();

    /**
     * Put an object in a hashmap and holds until the receiver will fetch it
     */
    public static void putObject(String name, Object object) {
        map.put(name, object);
    }


    /**
     * When the receiver fetch an object, clear it from the hashmap
     */
    public static Object getObject(String name) {
        Object result = map.get(name);
        // A null value is never removed, so its key stays in the map.
        if (result != null) {
            map.remove(name);
        }
        return result;
    }

    /**
     * Same as getObject(), just return with the typed object
     */
    public static <T> T getTypedObject(String name) {
        Object result = getObject(name);

        if (result == null) {
            result = null;
        }

        // Unchecked cast, so a wrong type fails only at the caller's assignment.
        return (T) result;
    }
}
