package com.obrevik.imp.ui.activities;

import android.app.Fragment;

import com.obrevik.imp.ui.fragments.VenueFragment;

/**
 * A venue's details (VENUE, extras "venueId", "ticket_issuer" and "promotion").
 */
public class VenueActivity extends ContentActivity {
	@Override
	protected Fragment createFragment() {
		return new VenueFragment();
	}
}
