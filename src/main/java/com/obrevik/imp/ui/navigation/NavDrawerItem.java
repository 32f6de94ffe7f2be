/*
 * Holds the title and icon of one drawer row; the drawer adapter shows both, and the tests find
 * rows by their title.
 */
package com.obrevik.imp.ui.navigation;

import android.graphics.drawable.Drawable;

/**
 * One row of the navigation drawer.
 */
public class NavDrawerItem {
    private String title;
    private Drawable icon;

    public NavDrawerItem(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
