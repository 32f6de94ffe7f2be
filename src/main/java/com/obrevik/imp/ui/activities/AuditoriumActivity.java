package com.obrevik.imp.ui.activities;

import android.app.Fragment;

import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.fragments.ArrivalTicketsFragment;
import com.obrevik.imp.ui.fragments.AuditoriumFragment;

/**
 * Buying tickets for an event: the seat map ("audit") or the arrival-order prices ("arrival"). The
 * fragment takes the event from ObjectTransferManager itself.
 */
public class AuditoriumActivity extends ContentActivity {
	@Override
	protected Fragment createFragment() {
		if (Constants.INTENT_TICKET_ARRIVAL.equals(getIntent().getStringExtra(Constants.INTENT_TICKET_ARRIVAL_OR_AUDIT))) {
			return new ArrivalTicketsFragment();
		}
		return new AuditoriumFragment();
	}
}
