/*
 * Builds a full-screen page with no title bar, adds a bottom banner ad in code, and then wires the
 * seek bar straight to the audio service. The bar's range and starting point come from the stream
 * before any listener is attached. From then on, each change of the bar's value goes to the system
 * at once, with no save step and no confirm button.
 */
package com.ma.caller.name.announcer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Sets the volume of the music stream, which the announcements are spoken on, from 0 to its
 * maximum, starting at the current volume.
 */
public class VolumeActivity extends Activity {

	private AdView mAdView;
	AudioManager audioManager;
	SeekBar volumeBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws; that
		// is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.volume_activity);

		mAdView = new AdView(this);
		// The ad unit id is read from the string resource R.string.Main, so the banner's identity
		// changes with resources and not with code.
		mAdView.setAdUnitId(getResources().getString(R.string.Main));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		// The banner is added to the layout's root RelativeLayout, so the volume_activity layout
		// must contain a view with the id mainLayout.
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mainLayout.addView(mAdView, params);
		mAdView.loadAd(new AdRequest.Builder().build());

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volumeBar = (SeekBar) findViewById(R.id.volume_bar);
		// The maximum is set before the progress so that the current volume always lies inside the
		// bar's range. For example, with a stream maximum of 15 and a current volume of 7, the bar
		// spans 0 to 15 and starts at 7.
		volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The listener is attached only after the initial setProgress, so showing the current
		// volume does not write it back to the stream.
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The fromUser flag is ignored, so a value set from code changes the volume just
				// as a drag does. Passing flags 0 means no system volume panel is shown and no
				// feedback sound is played.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
}
