/*
 * Drives the full-screen live player under Robolectric and checks its controls through shadows:
 * the stream address handed to the VideoView, the drawables behind the buttons and the visibility
 * of overlays. The screen reads the two AppConfig flags when it is created, so setUp resets them
 * before building it. Each test then clicks views in sequence, and every step depends on the state
 * the previous one left.
 */
package com.quasavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveFullscreenTest {
	private LiveFullscreen live;

	@Before
	public void setUp() {
		// Both flags are static and the tests change them, so without this reset a value set in
		// one test would carry into the next.
		AppConfig.isPlayerStart = false;
		AppConfig.isEnableHD = false;
		live = Robolectric.buildActivity(LiveFullscreen.class).setup().get();
	}

	/**
	 * Returns the URI string the shadow recorded for the VideoView; the tests tell which quality
	 * stream is loaded by this address alone.
	 */
	private String stream() {
		return shadowOf((VideoView) live.findViewById(R.id.videoView)).getVideoURIString();
	}

	/**
	 * Resolves an ImageButton's current image to the resource id it came from, so icons can be
	 * compared with R.drawable constants.
	 */
	private int image(int id) {
		return shadowOf(((ImageButton) live.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Same as image, but for a view's background drawable, which is where the quality buttons show
	 * whether they are active.
	 */
	private int background(int id) {
		return shadowOf(live.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void playPauseQualityControlsAndLeave() {
		// Pressing the play overlay sets the started flag, hides the overlay and loads the low
		// stream, because setUp cleared isEnableHD.
		live.findViewById(R.id.img_play).performClick();
		assertTrue(AppConfig.isPlayerStart);
		assertEquals(View.INVISIBLE, live.findViewById(R.id.img_play).getVisibility());
		assertEquals("http://stream.livetv.example/you-low/index.m3u8?d=mobile", stream());
		assertEquals(R.drawable.icon_low_active, background(R.id.mediacontroller_low));

		VideoView video = (VideoView) live.findViewById(R.id.videoView);
		// The registered prepared listener is invoked directly, with null for the MediaPlayer;
		// after that the video plays and the loading layout is gone.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, live.findViewById(R.id.lay_load).getVisibility());
		// The button toggles: the first press pauses and shows the play icon, the second resumes
		// and shows pause, and the stream address stays the same through both.
		live.findViewById(R.id.mediacontroller_play_pause).performClick();
		assertEquals(R.drawable.ic_media_play, image(R.id.mediacontroller_play_pause));
		assertTrue(!video.isPlaying());
		live.findViewById(R.id.mediacontroller_play_pause).performClick();
		assertEquals(R.drawable.ic_media_pause, image(R.id.mediacontroller_play_pause));
		assertEquals("http://stream.livetv.example/you-low/index.m3u8?d=mobile", stream());

		// Choosing a quality swaps the stream and moves the active background to that button;
		// going back to low restores the inactive high icon.
		live.findViewById(R.id.mediacontroller_high).performClick();
		assertTrue(AppConfig.isEnableHD);
		assertEquals("http://stream.livetv.example/you-mid/index.m3u8?d=mobile", stream());
		assertEquals(R.drawable.icon_high_active, background(R.id.mediacontroller_high));
		assertEquals(R.drawable.icon_low, background(R.id.mediacontroller_low));
		live.findViewById(R.id.mediacontroller_low).performClick();
		assertEquals("http://stream.livetv.example/you-low/index.m3u8?d=mobile", stream());
		assertEquals(R.drawable.icon_high, background(R.id.mediacontroller_high));

		// Two touches at the same spot on the TV area: the first hides the controller layout and
		// the second shows it again.
		View tv = live.findViewById(R.id.lay_tv);
		long now = SystemClock.uptimeMillis();
		tv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.INVISIBLE, live.findViewById(R.id.lay_controler).getVisibility());
		tv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, live.findViewById(R.id.lay_controler).getVisibility());

		// The fullscreen button leaves the screen, which shows as the activity finishing.
		live.findViewById(R.id.mediacontroller_fullscreen).performClick();
		assertTrue(live.isFinishing());
	}

	@Test
	public void controlsBeforePlaybackAndTheSameQualityAgain() {
		// Each quality button is pressed twice before any playback; a second press on the quality
		// already chosen leaves the same stream loaded.
		live.findViewById(R.id.mediacontroller_high).performClick();
		live.findViewById(R.id.mediacontroller_high).performClick();
		assertEquals("http://stream.livetv.example/you-mid/index.m3u8?d=mobile", stream());
		live.findViewById(R.id.mediacontroller_low).performClick();
		live.findViewById(R.id.mediacontroller_low).performClick();
		assertEquals("http://stream.livetv.example/you-low/index.m3u8?d=mobile", stream());

		// A fresh activity is built so that leaving is checked on a screen that never started
		// playback.
		live = Robolectric.buildActivity(LiveFullscreen.class).setup().get();
		live.findViewById(R.id.mediacontroller_fullscreen).performClick();
		assertTrue(live.isFinishing());
	}

	@Test
	public void startedPlayerPlaysOnEntryAndPortraitLeaves() {
		// With both flags set before creation, the screen plays on entry: the play overlay is gone
		// and the mid stream is loaded.
		AppConfig.isPlayerStart = true;
		AppConfig.isEnableHD = true;
		live = Robolectric.buildActivity(LiveFullscreen.class).setup().get();
		assertEquals(View.GONE, live.findViewById(R.id.img_play).getVisibility());
		assertEquals("http://stream.livetv.example/you-mid/index.m3u8?d=mobile", stream());

		// A copy of the current configuration with orientation set to portrait is passed straight
		// to onConfigurationChanged, and the screen finishes in response.
		Configuration portrait = new Configuration(live.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		live.onConfigurationChanged(portrait);
		assertTrue(live.isFinishing());
	}
}
