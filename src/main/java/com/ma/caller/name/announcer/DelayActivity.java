/*
 * Full-screen picker that stores one of five delay values, 2000 to 6000, as an int under "delay"
 * in the "MyPref" preferences. onCreate reads the stored value and shows the matching tile as
 * checked. It also adds a bottom banner ad and starts loading an interstitial. Tapping a tile
 * records its value in selectedValue and redraws all five tiles. Done saves the value; Cancel
 * saves nothing. Both play a click sound and close the screen only when the sound completes. Done
 * first shows the interstitial if it has loaded, and the screen then finishes when that ad is
 * closed.
 */
package com.ma.caller.name.announcer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class DelayActivity extends Activity implements View.OnClickListener{
	
	FrameLayout one,two,three,four,five;
	Button ok,cancel;
	SharedPreferences pref;
	/**
	 * 0 means no tile has been tapped since the screen opened; each tile sets a nonzero value.
	 */
	int selectedValue = 0;
	SharedPreferences.Editor editor;
	/**
	 * The value stored when the screen opened. Done writes it back when no tile was tapped.
	 */
	int checkedValue;
	Typeface myttf;
	private AdView mAdView;
	MediaPlayer mp;
	InterstitialAd mInterstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.delay_dialog);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.MainInt));

		requestNewInterstitial();

		// Closing the interstitial shown from Done is what finishes the screen on that path.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				finish();
			}
		});
		pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// The default of 0, or any value other than the five, leaves no tile drawn as checked.
		checkedValue = pref.getInt("delay", 0);
		mp = MediaPlayer.create(this, R.raw.click_sound);
		myttf = Typeface.createFromAsset(getAssets(), "fonts/open_sans.ttf");
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.Main));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The banner fills the parent's width at wrap-content height and is pinned to the bottom
		// of the main layout.
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mainLayout.addView(mAdView, params);
		mAdView.loadAd(new AdRequest.Builder().build());
		one = (FrameLayout)findViewById(R.id.delay_one);
		two = (FrameLayout)findViewById(R.id.delay_two);
		three = (FrameLayout)findViewById(R.id.delay_three);
		four = (FrameLayout)findViewById(R.id.delay_four);
		five = (FrameLayout)findViewById(R.id.delay_five);
		ok = (Button)findViewById(R.id.done_btn);
		cancel = (Button)findViewById(R.id.cancel_btn);
		
		// Only the checked tile's drawable is set here. The other tiles keep the backgrounds from
		// the layout.
		if(checkedValue == 2000){
			one.setBackgroundResource(R.drawable.delay_one_checked);
		}
		
		if(checkedValue == 3000){
			two.setBackgroundResource(R.drawable.delay_two_checked);
		}
		
		if(checkedValue == 4000){
			three.setBackgroundResource(R.drawable.delay_three_checked);
		}
		
		if(checkedValue == 5000){
			four.setBackgroundResource(R.drawable.delay_four_checked);
		}
		if(checkedValue == 6000){
			five.setBackgroundResource(R.drawable.delay_five_checked);
		}
		
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each tile case sets all five backgrounds, not just its own, so exactly one tile looks
		// checked after any tap.
		switch(v.getId()){
		case R.id.delay_one:
			selectedValue = 2000;
			one.setBackgroundResource(R.drawable.delay_one_checked);
			two.setBackgroundResource(R.drawable.delay_two_unchecked);
			three.setBackgroundResource(R.drawable.delay_three_unchecked);
			four.setBackgroundResource(R.drawable.delay_four_unchecked);
			five.setBackgroundResource(R.drawable.delay_five_unchecked);
			break;
		case R.id.delay_two:
			selectedValue = 3000;
			one.setBackgroundResource(R.drawable.delay_one_unchecked);
			two.setBackgroundResource(R.drawable.delay_two_checked);
			three.setBackgroundResource(R.drawable.delay_three_unchecked);
			four.setBackgroundResource(R.drawable.delay_four_unchecked);
			five.setBackgroundResource(R.drawable.delay_five_unchecked);
			break;
		case R.id.delay_three:
			selectedValue = 4000;
			one.setBackgroundResource(R.drawable.delay_one_unchecked);
			two.setBackgroundResource(R.drawable.delay_two_unchecked);
			three.setBackgroundResource(R.drawable.delay_three_checked);
			four.setBackgroundResource(R.drawable.delay_four_unchecked);
			five.setBackgroundResource(R.drawable.delay_five_unchecked);
			break;
		case R.id.delay_four:
			selectedValue = 5000;
			one.setBackgroundResource(R.drawable.delay_one_unchecked);
			two.setBackgroundResource(R.drawable.delay_two_unchecked);
			three.setBackgroundResource(R.drawable.delay_three_unchecked);
			four.setBackgroundResource(R.drawable.delay_four_checked);
			five.setBackgroundResource(R.drawable.delay_five_unchecked);
			break;
		case R.id.delay_five:
			selectedValue = 6000;
			one.setBackgroundResource(R.drawable.delay_one_unchecked);
			two.setBackgroundResource(R.drawable.delay_two_unchecked);
			three.setBackgroundResource(R.drawable.delay_three_unchecked);
			four.setBackgroundResource(R.drawable.delay_four_unchecked);
			five.setBackgroundResource(R.drawable.delay_five_checked);
			break;
		case R.id.cancel_btn:
			// Cancel leaves the preference untouched and only finishes once the click sound ends.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			// The sound starts only if it is not already playing. A sound already playing still
			// fires the completion listener just set.
			if(mp != null & !mp.isPlaying())
				mp.start();
			break;
		case R.id.done_btn:
			// With no tap, the value read at start is written back unchanged, e.g. 4000 stays
			// 4000. If nothing was stored, 0 is written.
			if(selectedValue == 0 ){
				editor = pref.edit();
				editor.putInt("delay", checkedValue);
				editor.commit();
			}
			else{
				editor = pref.edit();
				editor.putInt("delay", selectedValue);
				editor.commit();
			}
			// Replacing the completion listener here means the last button pressed decides what
			// happens when the sound ends.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// If the ad has not loaded yet, the screen closes at once instead of waiting
					// for it.
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();

					} else {
						finish();
					}
				}
			});
			if(mp != null & !mp.isPlaying())
				mp.start();
			
			break;
		}
		
		
	}
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing the player frees the click sound when the screen is destroyed.
		if(mp != null)
			mp.release();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the screen without writing the preference.
		this.finish();
	}

}
