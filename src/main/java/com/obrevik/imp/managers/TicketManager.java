/*
 * Holds one instance created by init, which throws IllegalStateException on a second call; the
 * instance keeps no state.
 */
package com.obrevik.imp.managers;

import android.content.Context;

public class TicketManager {
	private static TicketManager instance;

	private TicketManager(Context context) {
	}

	public static void init(Context context) throws IllegalStateException {
		if (instance != null)
			throw new IllegalStateException("TicketManager already initialized!");
		instance = new TicketManager(context);
	}
}
