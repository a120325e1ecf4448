/*
 * Lets the user log in to or out of Facebook and connect Twitter, and keeps the Facebook button's
 * label in step with the active session's state. Back, or any view not handled by name, finishes
 * the screen; its start and stop are reported to EasyTracker.
 */
package com.quasavel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.api.twitter.TwitterApp;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Facebook log in and log out, and the Twitter connection, that sharing needs.
 */
public class Setting_2 extends Activity implements View.OnClickListener {

	private Button authButton;
	private TwitterApp mTwitter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_2);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_twitter_auth).setOnClickListener(this);
		authButton = (Button) findViewById(R.id.authButton);
		authButton.setOnClickListener(this);
		setFacebookLabel();

		mTwitter = new TwitterApp(this, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		mTwitter.setListener(new TwitterApp.TwDialogListener() {
			public void onComplete(String value) {
				String username = mTwitter.getUsername();
				// An empty user name is shown as No Name.
				username = (username.equals("")) ? "No Name" : username;
				Toast.makeText(getBaseContext(), "Connected to Twitter as " + username, Toast.LENGTH_LONG).show();
			}

			public void onError(String value) {
				Toast.makeText(getBaseContext(), "Twitter connection failed", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Reads the session anew on each call, so the label can follow a logout or a state change
	 * reported by the session callback.
	 */
	private void setFacebookLabel() {
		Session session = Session.getActiveSession();
		boolean open = session != null && session.getState().isOpened();
		authButton.setText(open ? "ออกจากระบบ Facebook" : "เข้าสู่ระบบ Facebook");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authButton:
			Session session = Session.getActiveSession();
			if (session != null && session.getState().isOpened()) {
				Home.callFacebookLogout(this);
				setFacebookLabel();
			} else {
				// The callback may run as the session moves through its states, and it relabels
				// the button each time.
				Session.openActiveSession(this, true, new Session.StatusCallback() {
					public void call(Session session, SessionState state, Exception exception) {
						setFacebookLabel();
					}
				});
			}
			break;
		case R.id.btn_twitter_auth:
			mTwitter.authorize();
			break;
		// Reached by btn_back, the only other view given this listener.
		default:
			finish();
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
