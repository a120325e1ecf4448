/*
 * Stand-in for the Facebook SDK's Session: a sign-in service that is not rebuilt here. It holds
 * only the state the app reads; opening it signs in at once, with no account behind it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Opens a new active session at once and reports it to the callback. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		session.state = SessionState.OPENED;
		setActiveSession(session);
		if (callback != null) {
			callback.call(session, session.state, null);
		}
		return session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	/**
	 * Only the state changes. The SDK's version also clears the cached token.
	 */
	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
