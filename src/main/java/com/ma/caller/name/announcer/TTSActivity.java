/*
 * Serves as the hub that leads to the language and speech-rate screens. It starts a TextToSpeech
 * engine only to find the device locales the engine supports with a country, filling three
 * parallel lists for LanguageActivity. Each button plays a click sound, and the sound's completion
 * decides where to go. If an interstitial ad is loaded it is shown, and a flag defers the
 * navigation to the ad's close callback; otherwise the screen opens at once. A bottom banner ad is
 * added the same way as on the speech screen.
 */
package com.ma.caller.name.announcer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

public class TTSActivity extends Activity implements TextToSpeech.OnInitListener 
{
	Button languageBtn, speechBtn;
	MediaPlayer mp;
	
	TextToSpeech tts = null;
	
	/**
	 * Parallel lists where one index is one locale: its display name, language code and country
	 * code. They fill in onInit, so a tap before onInit has run passes empty lists.
	 */
	ArrayList<String> displayList = new ArrayList<>();
	ArrayList<String> languageList = new ArrayList<>();
	ArrayList<String> countryList = new ArrayList<>();
	
	InterstitialAd mInterstitialAd;
	
	/**
	 * Records which screen to open once the interstitial closes; set when the ad is shown and
	 * cleared after the screen is started.
	 */
	boolean language = false, speech = false;
	
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 														//hide title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	//hides status bar
		
		setContentView(R.layout.tts_activity);
		
		// The interstitial is requested once here; isLoaded below decides whether it is shown.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.MainInt));
	    
	    requestNewInterstitial();
	    
	    mInterstitialAd.setAdListener(new AdListener() {
	        @Override
	        public void onAdClosed() {
	            
	        	// Both flags are checked independently, so whichever button showed the ad gets its
	        	// screen after close.
	        	if(language)
	        	{
	        		Intent i = new Intent(TTSActivity.this,LanguageActivity.class);
					
					i.putStringArrayListExtra("DisplayList", displayList);
					i.putStringArrayListExtra("LanguageList", languageList);
					i.putStringArrayListExtra("CountryList", countryList);
					startActivity(i);
					
					language = false;
	        	}
	        	
	        	if(speech)
	        	{
	        		Intent i = new Intent(TTSActivity.this,SpeechActivity.class);
					startActivity(i);
					
					speech = false;
	        	}
	        }
	    });
	    
	    // One player is reused for every tap, and its completion listener carries the button's
	    // action.
	    mp = MediaPlayer.create(this, R.raw.click_sound);
	    
	    mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.Main));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		
		RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.main_layout); 
		
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);        
	    layout.addView(mAdView,params);
	    
	    mAdView.loadAd(new AdRequest.Builder().build());
		
		tts = new TextToSpeech(this, this);
		
		languageBtn = (Button)findViewById(R.id.select_language);
		speechBtn = (Button)findViewById(R.id.speech_rate);

		languageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap replaces the completion listener, so the action that runs is that of
				// the last button tapped before the sound ends.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						
						if(mInterstitialAd.isLoaded())
						{
							// Show the ad if it's ready
							mInterstitialAd.show();
							
							language = true;
						}
						else
						{
							Intent i = new Intent(TTSActivity.this,LanguageActivity.class);
							
							i.putStringArrayListExtra("DisplayList", displayList);
							i.putStringArrayListExtra("LanguageList", languageList);
							i.putStringArrayListExtra("CountryList", countryList);
							startActivity(i);
						}
						
						
					}
				});
				// A tap while the sound is playing does not restart it; it only swaps the
				// listener, and the running sound's end triggers the new action.
				if(mp!=null & !mp.isPlaying())
				{
					mp.start();
				}
			}	
		});
		
		speechBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {					
					@Override
					public void onCompletion(MediaPlayer mp) {
						
						if(mInterstitialAd.isLoaded())
						{
							// Show the ad if it's ready
							mInterstitialAd.show();
							
							speech = true;
						}
						else
						{
							Intent i = new Intent(TTSActivity.this,SpeechActivity.class);
							startActivity(i);
						}
					}
				});
				if(mp!=null & !mp.isPlaying())
				{
					mp.start();
				}
			}	
		});
	}

	private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder()
	            .build();

	    mInterstitialAd.loadAd(adRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// tts is created unconditionally in onCreate, so only mp needs a null check.
		tts.shutdown();
		if(mp != null)
			mp.release();
	}
	
	@Override
	public void onBackPressed() {
	    finish();
	}
	
	@Override
	public void onInit(int status) 
	{
		if (status == TextToSpeech.SUCCESS) 
		{
			// Probes each locale the JVM knows. Only LANG_COUNTRY_AVAILABLE is kept, which
			// excludes language-only and variant-level matches; for example en_US yielding that
			// result adds "English (United States)", "en" and "US" at the same index. Display
			// names are in the device's default locale, and any containing "Computer" are left
			// out.
			Locale[] locale = Locale.getAvailableLocales();
			for (Locale loc : locale)
			{
				try 
				{
					int res = tts.isLanguageAvailable(loc);
					if (res == TextToSpeech.LANG_COUNTRY_AVAILABLE)
					{	
						if(!loc.getDisplayName().contains("Computer"))
						{
							displayList.add(loc.getDisplayName());
							languageList.add(loc.getLanguage());
							countryList.add(loc.getCountry());
						}
					}
				} 
				catch (Exception e) 
				{
				
				}
			}
		}
		else if(status == TextToSpeech.ERROR)
		{
		   Toast.makeText(this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
		}
	}
}
