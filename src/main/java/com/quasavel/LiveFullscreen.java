/*
 * Shows a live HLS stream full screen in landscape, with touch-toggled controls for play/pause,
 * leaving full screen, and switching between a low and a higher quality stream. Two static flags
 * on AppConfig drive it: isPlayerStart decides whether playback starts on create, and isEnableHD
 * picks the stream URI that SetTvStream and the quality buttons use. Both flags live in AppConfig,
 * so the quality choice carries over to later launches of this activity in the same process.
 * AppConfig.isTablet adds a d=tablet or d=mobile query parameter to every stream URI. Turning the
 * device to portrait ends the activity.
 */
package com.quasavel;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * The activity is its own listener; onClick dispatches on the clicked view's id, and onTouch
 * reacts only to lay_tv.
 */
public class LiveFullscreen extends Activity implements View.OnClickListener,View.OnTouchListener {
	
    /**
     * Control overlay that onTouch shows and hides on each touch of the video area.
     */
    private FrameLayout lay_controler;
    private RelativeLayout lay_tv;
    /**
     * Loading panel, visible from SetTvStream until the prepared callback hides it.
     */
    private LinearLayout lay_load;
	private VideoView videoView;
	private ImageView img_play;
	
	private ImageButton 		mediacontroller_play_pause;
	private ImageButton 		mediacontroller_fullscreen;
	private ImageButton 		mediacontroller_low;
	private ImageButton 		mediacontroller_high;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_fullscreen);
		// Landscape is forced at start; the delayed runnable below relaxes this after 2500 ms.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// hand orientation back to the sensor once the forced landscape has taken effect
    	new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
    	}, 2500);
    	
		img_play = (ImageView)findViewById(R.id.img_play);
		img_play.setOnClickListener(this);
		videoView=(VideoView)this.findViewById(R.id.videoView);
		
		lay_tv = (RelativeLayout)findViewById(R.id.lay_tv);
		lay_tv.setOnTouchListener(this);
		
		lay_controler = (FrameLayout)findViewById(R.id.lay_controler);
		lay_load = (LinearLayout)findViewById(R.id.lay_load);
		mediacontroller_play_pause = (ImageButton)findViewById(R.id.mediacontroller_play_pause);
		mediacontroller_play_pause.setOnClickListener(this);
		
		mediacontroller_fullscreen = (ImageButton)findViewById(R.id.mediacontroller_fullscreen);
		mediacontroller_fullscreen.setOnClickListener(this);
		
		mediacontroller_low = (ImageButton)findViewById(R.id.mediacontroller_low);
		mediacontroller_low.setOnClickListener(this);
		
		mediacontroller_high = (ImageButton)findViewById(R.id.mediacontroller_high);
		mediacontroller_high.setOnClickListener(this);
		
		// If a player was started earlier in the process, playback begins at once and the play
		// overlay is removed; otherwise the user taps img_play, which sets the flag.
		if(AppConfig.isPlayerStart){
			SetTvStream();
			img_play.setVisibility(View.GONE);
		}
	}
	/**
	 * Picks you-mid when isEnableHD is set and you-low otherwise, each with the tablet or mobile
	 * parameter, marks the matching quality button active, and starts loading; actual playback
	 * waits for the prepared callback.
	 */
	private void SetTvStream(){
		Uri video  = null;
		videoView=(VideoView)this.findViewById(R.id.videoView);
	    
	    if(AppConfig.isEnableHD){
			if(AppConfig.isTablet(LiveFullscreen.this)){
				video = Uri.parse("http://stream.livetv.example/you-mid/index.m3u8?d=tablet");
			}else{
				video = Uri.parse("http://stream.livetv.example/you-mid/index.m3u8?d=mobile");
			}
			mediacontroller_low.setBackgroundResource(R.drawable.icon_low);
			mediacontroller_high.setBackgroundResource(R.drawable.icon_high_active);
		}else{
			if(AppConfig.isTablet(LiveFullscreen.this)){
				video = Uri.parse("http://stream.livetv.example/you-low/index.m3u8?d=tablet");
			} else {
				video = Uri.parse("http://stream.livetv.example/you-low/index.m3u8?d=mobile");
			}
			mediacontroller_low.setBackgroundResource(R.drawable.icon_low_active);
			mediacontroller_high.setBackgroundResource(R.drawable.icon_high);
		}
	    
		videoView.setVideoURI(video);    
		videoView.requestFocus();
		lay_load.setVisibility(View.VISIBLE);
		
	    // Playback starts and the loading panel is hidden only once the player is prepared, so
	    // lay_load stays visible through the buffering wait.
	    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				videoView.start();
				lay_load.setVisibility(View.GONE);
			}
		});
	    
	    // Checked right after setVideoURI, before onPrepared has run.
	    if (videoView.isPlaying()) {
            mediacontroller_play_pause.setImageResource(R.drawable.ic_media_play);
        } else {
            mediacontroller_play_pause.setImageResource(R.drawable.ic_media_pause);
        }
	    
	}
	/**
	 * A landscape change keeps the activity as it is; a portrait change closes it.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
		}else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Any exception while starting is caught and ignored; the overlay is then left as it
			// was, because setVisibility is skipped.
			case R.id.img_play:
				try {
					AppConfig.isPlayerStart = true;
					SetTvStream();
					img_play.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
				}
			break;
			case R.id.mediacontroller_play_pause:
				try {
					// Pausing uses stopPlayback, so resuming goes through SetTvStream and loads
					// the stream again rather than continuing the old player.
					if (videoView.isPlaying()) {
						mediacontroller_play_pause.setImageResource(R.drawable.ic_media_play);
						videoView.stopPlayback();
			        } else {
			        	mediacontroller_play_pause.setImageResource(R.drawable.ic_media_pause);
			        	SetTvStream();
			        }
				} catch (Exception e) {
				}
			break;
			case R.id.mediacontroller_fullscreen:
				// Calls a static hook on YouChannel_launcher, then stops playback before
				// finishing.
				YouChannel_launcher.setScreenRotate();
				videoView.stopPlayback();
				finish();
			break;
			case R.id.mediacontroller_low:
				// When already on low quality the stream is left as it is.
				Uri uri_low = null;
				if(AppConfig.isEnableHD){
					mediacontroller_low.setBackgroundResource(R.drawable.icon_low_active);
					mediacontroller_high.setBackgroundResource(R.drawable.icon_high);
					// The flag is cleared before the switch, so later SetTvStream calls, such as
					// play after pause, also load the low stream.
					AppConfig.isEnableHD = false;
					if(AppConfig.isTablet(LiveFullscreen.this)){
						uri_low = Uri.parse("http://stream.livetv.example/you-low/index.m3u8?d=tablet");
					} else {
						uri_low = Uri.parse("http://stream.livetv.example/you-low/index.m3u8?d=mobile");
					}
					switchStream(uri_low);
				}
				
			break;
			case R.id.mediacontroller_high:
				Uri uri_high = null;
				// As with the low button, tapping high while HD is already on leaves the stream.
				if(!AppConfig.isEnableHD){
					mediacontroller_low.setBackgroundResource(R.drawable.icon_low);
					mediacontroller_high.setBackgroundResource(R.drawable.icon_high_active);
					// The flag is set before the switch, so later SetTvStream calls keep loading
					// the higher quality stream.
					AppConfig.isEnableHD = true;
					if(AppConfig.isTablet(LiveFullscreen.this)){
						uri_high = Uri.parse("http://stream.livetv.example/you-mid/index.m3u8?d=tablet");
					}else{
						uri_high = Uri.parse("http://stream.livetv.example/you-mid/index.m3u8?d=mobile");
					}	
					switchStream(uri_high);
				}
				
				
		
			break;
		}
		
	}
	/**
	 * Plays the other quality's stream at once. start() is called before the stream is prepared
	 * and the loading panel is hidden at once, so no loading state is seen here.
	 */
	private void switchStream(Uri uri){
		// The pause icon is shown because playback is started below.
		mediacontroller_play_pause.setImageResource(R.drawable.ic_media_pause);
		videoView.setVideoURI(uri);
		videoView.requestFocus();
		lay_load.setVisibility(View.VISIBLE);
		videoView.start();
		lay_load.setVisibility(View.GONE);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId()==R.id.lay_tv){
			// Each touch on the video area toggles the controls.
			if(lay_controler.getVisibility()==View.VISIBLE){
				lay_controler.setVisibility(View.INVISIBLE);
			}else{
				lay_controler.setVisibility(View.VISIBLE);
			}
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	
	
}
