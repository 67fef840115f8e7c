/*
 * Lets the user pick one of five speech rates, saves it under "rate" in the "MyPref" preferences,
 * and speaks a confirmation at that rate. onCreate shows the saved rate, adds a bottom banner ad
 * and wires each rate label to a listener. Each listener commits the new key, updates the shown
 * label and starts a fresh TextToSpeech engine with this activity as its init listener. onInit
 * then reads the committed "rate" back, sets the locale from "tempLanguage"/"tempCountry" and the
 * matching rate, and speaks. Because onInit reads the value from preferences rather than from the
 * tap, the commit has to come before the engine is created.
 */
package com.ma.caller.name.announcer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Silences warnings from older APIs used here, such as the three-argument speak overload.
 */
@SuppressWarnings("deprecation")
public class SpeechActivity extends Activity implements TextToSpeech.OnInitListener
{
	/**
	 * Replaced by a new engine on every rate tap, which shuts the one before down; onInit below
	 * always works on whichever instance was created last.
	 */
	TextToSpeech tts = null;
	TextView verySlowTxt, slowTxt, normalTxt, fastTxt, veryFastTxt, selectedRate;
	Typeface myttf;
	
	private AdView mAdView;
	
	ArrayList<String> languageList = new ArrayList<>();
	ArrayList<String> countryList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or Android throws when
		// content is already added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.speech_activity);
		
		// The banner is built in code and pinned to the bottom of main_layout, so the layout file
		// needs no ad view.
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getResources().getString(R.string.Main));
		mAdView.setAdSize(AdSize.SMART_BANNER);
		
		RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.main_layout); 
		
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);        
	    layout.addView(mAdView,params);
	    
	    mAdView.loadAd(new AdRequest.Builder().build());
		
		verySlowTxt = (TextView)findViewById(R.id.very_slow);
		slowTxt = (TextView)findViewById(R.id.slow);
		normalTxt = (TextView)findViewById(R.id.normal);
		fastTxt = (TextView)findViewById(R.id.fast);
		veryFastTxt = (TextView)findViewById(R.id.very_fast);
		selectedRate = (TextView)findViewById(R.id.selected_rate);
		myttf = Typeface.createFromAsset(getAssets(), "fonts/open_sans.ttf");
		
		// getStringArrayListExtra returns null when an extra is absent, as when TTSActivity starts
		// this screen with no extras.
		languageList = getIntent().getStringArrayListExtra("LanguageList");
		countryList = getIntent().getStringArrayListExtra("CountryList");
		
		verySlowTxt.setTypeface(myttf);
		slowTxt.setTypeface(myttf);
		normalTxt.setTypeface(myttf);
		fastTxt.setTypeface(myttf);
		veryFastTxt.setTypeface(myttf);
		selectedRate.setTypeface(myttf);
		
		// The same "MyPref" file holds the rate, the chosen locale and other settings shared
		// across screens.
		pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		
		// The default "normal" makes a fresh install show "Normal"; a stored value matching none
		// of the five keys leaves the label as the layout set it.
		if(pref.getString("rate","normal").equals("very_slow"))
			selectedRate.setText("Very Slow");
		if(pref.getString("rate","normal").equals("slow"))
			selectedRate.setText("Slow");
		if(pref.getString("rate","normal").equals("normal"))
			selectedRate.setText("Normal");
		if(pref.getString("rate","normal").equals("fast"))
			selectedRate.setText("Fast");
		if(pref.getString("rate","normal").equals("very_fast"))
			selectedRate.setText("Very Fast");
		
		verySlowTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so when the new engine's onInit runs it already
				// reads "very_slow" and not the previous rate.
				editor = pref.edit();
				editor.putString("rate","very_slow");
				editor.commit();
				
				selectedRate.setText("Very Slow");
				
				// Shuts down the previous engine so repeated taps do not leave several engines
				// bound at once.
				if(tts != null)
					tts.shutdown();
				// onInit is called later, once the engine has bound, so speech starts some time
				// after the tap.
				tts = new TextToSpeech(SpeechActivity.this, SpeechActivity.this);
			}
		});
		
		slowTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor = pref.edit();
				editor.putString("rate","slow");
				editor.commit();
				
				selectedRate.setText("Slow");
				
				if(tts != null)
					tts.shutdown();
				tts = new TextToSpeech(SpeechActivity.this, SpeechActivity.this);
			}
		});	
		
		normalTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor = pref.edit();
				editor.putString("rate","normal");
				editor.commit();
				
				selectedRate.setText("Normal");
				
				if(tts != null)
					tts.shutdown();
				tts = new TextToSpeech(SpeechActivity.this, SpeechActivity.this);
			}
		});
		
		fastTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor = pref.edit();
				editor.putString("rate","fast");
				editor.commit();
				
				selectedRate.setText("Fast");
				
				if(tts != null)
					tts.shutdown();
				tts = new TextToSpeech(SpeechActivity.this, SpeechActivity.this);
			}
		});
		
		veryFastTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor = pref.edit();
				editor.putString("rate","very_fast");
				editor.commit();
				
				selectedRate.setText("Very Fast");
				
				if(tts != null)
					tts.shutdown();
				tts = new TextToSpeech(SpeechActivity.this, SpeechActivity.this);
			}
		});
	}
	
	/**
	 * Assigned in onCreate before any listener can fire, so onInit can rely on it being set.
	 */
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	
	@Override
	public void onInit(int status) {
		// Each stored key maps to one rate multiplier, where 1.0 is the engine's normal speed:
		// very_slow 0.1, slow 0.5, normal 1.0, fast 1.5, very_fast 2.0. At most one branch matches
		// because the keys are distinct.
		if (status == TextToSpeech.SUCCESS) 
		  {
			  if(pref.getString("rate","normal").equals("very_slow"))
				{
					// The locale falls back to en/US when no language has been saved;
					// setLanguage's result is not checked, so an unsupported locale leaves the
					// engine on its own choice.
					tts.setLanguage(new Locale(pref.getString("tempLanguage","en"),pref.getString("tempCountry","US")));
					tts.setSpeechRate(0.1f);
					// QUEUE_FLUSH drops anything still queued, so quick successive taps only speak
					// the latest confirmation.
					tts.speak("You have selected very slow speech rate", TextToSpeech.QUEUE_FLUSH, null);
				}
				if(pref.getString("rate","normal").equals("slow"))
				{
					tts.setLanguage(new Locale(pref.getString("tempLanguage","en"),pref.getString("tempCountry","US")));
					tts.setSpeechRate(0.5f);
					tts.speak("You have selected slow speech rate", TextToSpeech.QUEUE_FLUSH, null);
				}
				if(pref.getString("rate","normal").equals("normal"))
				{
					tts.setLanguage(new Locale(pref.getString("tempLanguage","en"),pref.getString("tempCountry","US")));
					tts.setSpeechRate(1.0f);
					tts.speak("You have selected normal speech rate", TextToSpeech.QUEUE_FLUSH, null);
				}
				if(pref.getString("rate","normal").equals("fast"))
				{
					tts.setLanguage(new Locale(pref.getString("tempLanguage","en"),pref.getString("tempCountry","US")));
					tts.setSpeechRate(1.5f);
					tts.speak("You have selected fast speech rate", TextToSpeech.QUEUE_FLUSH, null);
				}
				if(pref.getString("rate","normal").equals("very_fast"))
				{
					tts.setLanguage(new Locale(pref.getString("tempLanguage","en"),pref.getString("tempCountry","US")));
					tts.setSpeechRate(2.0f);
					tts.speak("You have selected very fast speech rate", TextToSpeech.QUEUE_FLUSH, null);
				}
		  }
			else if(status == TextToSpeech.ERROR)
			{
			   Toast.makeText(this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
			}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// tts stays null until a rate is tapped, so the check is needed when the user leaves
		// without tapping.
		if(tts != null)
			tts.shutdown();
	}
	
	@Override
	public void onBackPressed() {
	    // Simply closes this screen, returning to whatever started it.
	    finish();
	}
}
