/*
 * Stand-in for the Facebook SDK's feed WebDialog (see Session). show() reports to the listener
 * as a posted story does, with a post_id, when the session is open, and a FacebookException
 * otherwise. Nothing is posted anywhere.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static int posts;
	private final Session session;
	private final OnCompleteListener listener;

	private WebDialog(Session session, OnCompleteListener listener) {
		this.session = session;
		this.listener = listener;
	}

	public void show() {
		if (session != null && session.getState().isOpened()) {
			Bundle values = new Bundle();
			values.putString("post_id", String.valueOf(++posts));
			listener.onComplete(values, null);
		} else {
			listener.onComplete(null, new FacebookException("session not open"));
		}
	}

	public static class FeedDialogBuilder {
		private final Session session;
		private OnCompleteListener listener;

		/**
		 * The params are dropped; the SDK's builder sends them as the feed story's fields.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.session = session;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, listener);
		}
	}
}
