/*
 * Full-screen dialog for choosing how many times a caller's name is announced, from one to five,
 * stored as the int repeat in MyPref. When the dialog opens, the tile for the saved value is
 * highlighted. Tapping a tile records it in selectedValue and resets all five backgrounds so only
 * that tile shows as checked. Done saves the choice, plays a click, then shows an interstitial ad
 * if one has loaded, finishing when it closes; Cancel plays the click and finishes without saving.
 * A banner ad sits at the bottom of the layout.
 */
package com.ma.caller.name.announcer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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

public class RepeatActivity extends Activity implements OnClickListener{
	
	private AdView mAdView; 
	InterstitialAd mInterstitialAd;
	MediaPlayer mp;
	Typeface myttf;
	SharedPreferences pref;
	Editor editor;
	FrameLayout one , two , three , four , five ;
	Button ok , cancel;
	/**
	 * selectedValue stays 0 until a tile is tapped; checkedValue is the stored count, or 0 when
	 * none is saved.
	 */
	int selectedValue = 0 , checkedValue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.repeat_dialog);
		
		
		//interstitial 
			mInterstitialAd = new InterstitialAd(this);
	        // The interstitial is requested at startup so it has time to load before Done is
	        // pressed.
	        mInterstitialAd.setAdUnitId(getResources().getString(R.string.MainInt));  
	        requestNewInterstitial(); 
	        
	        // Closing the interstitial ends the screen, the same result Done gives when no ad has
	        // loaded.
	        mInterstitialAd.setAdListener(new AdListener() {
	            @Override
	            public void onAdClosed() {
	                   finish();
	            }
	        });
			
			
			pref = getSharedPreferences("MyPref", 
		            Context.MODE_PRIVATE);
	
			// Default 0 matches no tile, so with no stored count nothing starts highlighted.
			checkedValue = pref.getInt("repeat", 0);
	
	
		mp = MediaPlayer.create(RepeatActivity.this, R.raw.click_sound);
		
		myttf = Typeface.createFromAsset(getAssets(), "fonts/open_sans.ttf");
	    
	    //banner
 	   mAdView = new AdView(this); 
 		mAdView.setAdUnitId(getResources().getString(R.string.Main));
 		mAdView.setAdSize(AdSize.SMART_BANNER); 
 		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
 		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
 				LayoutParams.MATCH_PARENT,
 				LayoutParams.WRAP_CONTENT);
 		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
 		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
 		layout.addView(mAdView, lp);
 		mAdView.loadAd(new AdRequest.Builder().build());
	  	
 		one = (FrameLayout)findViewById(R.id.repeat_one);
 		two = (FrameLayout)findViewById(R.id.repeat_two);
 		three = (FrameLayout)findViewById(R.id.repeat_three);
 		four = (FrameLayout)findViewById(R.id.repeat_four);
 		five = (FrameLayout)findViewById(R.id.repeat_five);
 		
 		ok = (Button)findViewById(R.id.done_btn);
 		cancel = (Button)findViewById(R.id.cancel_btn);
 		
 		// Only the checked drawable is set here; the other tiles keep the background the layout
 		// gives them.
 		if(checkedValue == 1){
 			one.setBackgroundResource(R.drawable.repeat_one_check);
 		}
 		if(checkedValue == 2){
 			two.setBackgroundResource(R.drawable.repeat_two_check);
 		}
 		if(checkedValue == 3){
 			three.setBackgroundResource(R.drawable.repeat_three_check);
 		}
 		if(checkedValue == 4){
 			four.setBackgroundResource(R.drawable.repeat_four_check);
 		}
 		if(checkedValue == 5){
 			five.setBackgroundResource(R.drawable.repeat_five_check);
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
	public void onClick(View view) {
		// Each tile case sets all five backgrounds, so exactly one tile looks checked whatever was
		// shown before.
		switch (view.getId()) {
		
		case R.id.repeat_one:
			selectedValue = 1;
			one.setBackgroundResource(R.drawable.repeat_one_check);
			two.setBackgroundResource(R.drawable.repeat_two_uncheck);
			three.setBackgroundResource(R.drawable.repeat_three_uncheck);
			four.setBackgroundResource(R.drawable.repeat_four_uncheck);
			five.setBackgroundResource(R.drawable.repeat_five_uncheck);
			break;
			
		case R.id.repeat_two:
			selectedValue = 2;
			one.setBackgroundResource(R.drawable.repeat_one_uncheck);
			two.setBackgroundResource(R.drawable.repeat_two_check);
			three.setBackgroundResource(R.drawable.repeat_three_uncheck);
			four.setBackgroundResource(R.drawable.repeat_four_uncheck);
			five.setBackgroundResource(R.drawable.repeat_five_uncheck);
			break;
			
		case R.id.repeat_three:
			selectedValue = 3;
			one.setBackgroundResource(R.drawable.repeat_one_uncheck);
			two.setBackgroundResource(R.drawable.repeat_two_uncheck);
			three.setBackgroundResource(R.drawable.repeat_three_check);
			four.setBackgroundResource(R.drawable.repeat_four_uncheck);
			five.setBackgroundResource(R.drawable.repeat_five_uncheck);
			break;
			
		case R.id.repeat_four:
			selectedValue = 4;
			one.setBackgroundResource(R.drawable.repeat_one_uncheck);
			two.setBackgroundResource(R.drawable.repeat_two_uncheck);
			three.setBackgroundResource(R.drawable.repeat_three_uncheck);
			four.setBackgroundResource(R.drawable.repeat_four_check);
			five.setBackgroundResource(R.drawable.repeat_five_uncheck);
			break;
			
		case R.id.repeat_five:
			selectedValue = 5;
			one.setBackgroundResource(R.drawable.repeat_one_uncheck);
			two.setBackgroundResource(R.drawable.repeat_two_uncheck);
			three.setBackgroundResource(R.drawable.repeat_three_uncheck);
			four.setBackgroundResource(R.drawable.repeat_four_uncheck);
			five.setBackgroundResource(R.drawable.repeat_five_check);
			break;
			
		case R.id.done_btn:
			
			// Without a tap, the stored count (or 0 when none was stored) is written back
			// unchanged.
			if(selectedValue == 0){
				editor = pref.edit();
				editor.putInt("repeat", checkedValue);
				editor.commit();
			}
			else{
			
			editor = pref.edit();
			editor.putInt("repeat", selectedValue);
			editor.commit();
			}
			
			 // The ad or finish waits for the click sound to end; the listener is set before
			 // start, so even a short clip cannot end unobserved.
			 mp.setOnCompletionListener(new OnCompletionListener() {

			        public void onCompletion(MediaPlayer mp) {
			        	
			        	
			        	 if (mInterstitialAd.isLoaded()) {
				                mInterstitialAd.show();
				            } else {
				            	finish();
				            }
			        	
			          
			        }

			    });
			        // If the clip is already playing it is not restarted, but the listener just
			        // set still fires when the current play ends.
			        if (mp != null & !mp.isPlaying()) {
			        	  mp.start();
			          
			        }
			        
			break;
			
		case R.id.cancel_btn:
			   // Cancel writes nothing, so the stored count stays as it was.
			   mp.setOnCompletionListener(new OnCompletionListener() {

			        public void onCompletion(MediaPlayer mp) {
			        	
			            finish();
			        }

			    });
			        if (mp != null & !mp.isPlaying()) {
			        	  mp.start();
			          
			        }
			
			break;
		default:
			break;
		}
	}
	
	
	 /**
	  * Builds a default request and starts loading it into mInterstitialAd; isLoaded in the Done
	  * path reports whether loading has finished.
	  */
	 private void requestNewInterstitial() {
	        AdRequest adRequest = new AdRequest.Builder()
	                .build();
	        mInterstitialAd.loadAd(adRequest);
	    }
	 
	 	@Override
		protected void onDestroy() {
			super.onDestroy();
			// Frees the click player's native resources when the screen is destroyed.
			if (mp != null)
				mp.release();
		}
	 	
	 	@Override
		public void onBackPressed() {
			// Back closes the dialog without saving, like Cancel but with no click sound and no
			// ad.
			finish();
		}
	 	
	   
}
