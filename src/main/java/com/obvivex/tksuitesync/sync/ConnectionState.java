/*
 * Connection states, with a rule that folds many into one: DISCONNECTED outranks TRANSMITTING,
 * which outranks CONNECTED, and an empty collection yields DISCONNECTED.
 */
package com.obvivex.tksuitesync.sync;

import java.util.Collection;

public enum ConnectionState {
	CONNECTED, TRANSMITTING, DISCONNECTED;
	
	static public ConnectionState dominantState(Collection<ConnectionState> states) {
		if (states.contains(DISCONNECTED))
			return DISCONNECTED;
		else if (states.contains(TRANSMITTING))
			return TRANSMITTING;
		else if (states.contains(CONNECTED))
			return CONNECTED;
		else
			return DISCONNECTED;
	}
}
