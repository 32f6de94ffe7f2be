package com.obrevik.imp.ui.activities;

import android.app.Fragment;

import com.obrevik.imp.ui.fragments.ProgramFragment;

/**
 * A program's details (PROGRAM, extra "programId").
 */
public class ProgramActivity extends ContentActivity {
	@Override
	protected Fragment createFragment() {
		return new ProgramFragment();
	}
}
