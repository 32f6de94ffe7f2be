/*
 * Hosts NotificationsFragment; each new intent creates a fresh one, which fetches the
 * notifications again.
 */
package com.obrevik.imp.ui.activities;

import android.app.Fragment;

import com.obrevik.imp.ui.fragments.NotificationsFragment;

/**
 * The user's notifications (NOTIFICATIONS).
 */
public class NotificationsActivity extends ContentActivity {
	@Override
	protected Fragment createFragment() {
		return new NotificationsFragment();
	}
}
