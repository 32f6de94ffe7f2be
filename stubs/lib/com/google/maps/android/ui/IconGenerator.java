/* Stand-in for android-maps-utils' IconGenerator (not served here): the app only creates one,
 * so it just keeps its context. */
package com.google.maps.android.ui;

import android.content.Context;

public class IconGenerator {
    private final Context context;

    public IconGenerator(Context context) {
        this.context = context;
    }
}
