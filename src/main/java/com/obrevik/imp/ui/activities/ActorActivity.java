package com.obrevik.imp.ui.activities;

import android.app.Fragment;

import com.obrevik.imp.ui.fragments.ActorFragment;

/**
 * A person's details (ACTOR, extra "actorId").
 */
public class ActorActivity extends ContentActivity {
	@Override
	protected Fragment createFragment() {
		return new ActorFragment();
	}
}
