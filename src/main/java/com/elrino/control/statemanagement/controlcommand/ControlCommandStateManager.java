/*
 * Stores a verification state per string identifier and notifies the listeners registered for that
 * identifier whenever the stored state actually changes.
 */
package com.elrino.control.statemanagement.controlcommand;

import com.elrino.control.statemanagement.verification.VerificationState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlCommandStateManager {

	private Map<String, VerificationState> states;
	private Map<String, List<IControlCommandStateListener>> listeners;

	public ControlCommandStateManager() {
		states = new HashMap<String, VerificationState>();
		listeners = new HashMap<String, List<IControlCommandStateListener>>();
	}

	/**
	 * Listeners are kept in registration order; adding the same listener twice makes it hear each
	 * change twice.
	 */
	public void addListener(String id, IControlCommandStateListener listener) {
		List<IControlCommandStateListener> stateListeners = listeners.get(id);

		if (stateListeners == null) {
			stateListeners = new ArrayList<IControlCommandStateListener>();
			listeners.put(id, stateListeners);
		}

		stateListeners.add(listener);
	}

	public void setVerificationState(String identifier, VerificationState state) {
		VerificationState oldState = states.get(identifier);

		// A null state would throw here. Setting an equal state again stores nothing and notifies
		// no one, e.g. Verified then Verified gives one callback.
		if (state.equals(oldState) == false) {
			states.put(identifier, state);

			List<IControlCommandStateListener> stateListeners = listeners.get(identifier);

			if (stateListeners != null) {
				for (IControlCommandStateListener listener : stateListeners) {
					listener.onStateChange(identifier, state);
				}
			}
		}
	}

	public boolean isVerificationState(String identifier, VerificationState state) {
		VerificationState oldState = states.get(identifier);

		// An identifier that was never set yields false for any state.
		boolean isEqual = (oldState != null && oldState.equals(state));

		return isEqual;
	}
}
