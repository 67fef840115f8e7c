/*
 * Announces an incoming call or text message aloud. onCreate saves the current ring and music
 * volumes and raises both. It then reads the boolean "SMS" and "CALL" extras from the starting
 * intent and creates a TextToSpeech engine. When the engine calls onInit, the name, and for a text
 * the message, is spoken. The flags set in onCreate are read and cleared there. onDestroy shuts
 * the engine down and puts the saved volumes back.
 */
package com.ma.caller.name.announcer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.HashMap;

public class BroadcastPhoneStates extends Activity implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {
	AudioManager audioManager;
	private TextToSpeech tts = null;
	private String name = "";

	private String msg = "";
	HashMap<String, String> map = new HashMap<String, String>();
	boolean CALL = false;
	boolean SMS = false;
	boolean PhoneIsSilent = false;
	/** The ring and music volumes from before this screen raised them, put back in onDestroy. */
	int ringVolume, musicVolume;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences shared = getSharedPreferences(
				"MyPref", Context.MODE_PRIVATE);
		Toast.makeText(getApplicationContext(),
				String.valueOf(shared.getBoolean("callerNameSwitch", false)),
				Toast.LENGTH_LONG).show();
		// PhoneIsSilent is only ever false here, so this block always runs.
		if (!PhoneIsSilent) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Sets the ring stream to a fixed level of 5, whatever the device maximum is.
			audioManager.setStreamVolume(AudioManager.STREAM_RING, 5,
					AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);

			int amStreamMusicMaxVol = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Music goes to the device's own maximum for that stream, for example 15 if
			// getStreamMaxVolume returns 15. Flag 0 shows no volume UI and plays no sound.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					amStreamMusicMaxVol, 0);
			Intent startingIntent = getIntent();
			SMS = getIntent().getExtras().getBoolean("SMS");
			CALL = getIntent().getExtras().getBoolean("CALL");
			if (SMS == true) {
				name = startingIntent.getStringExtra("name");

				msg = startingIntent.getStringExtra("msg");
				// The engine is created with this activity as its init listener, so speaking waits
				// for onInit rather than happening here.
				tts = new TextToSpeech(this, this);
			}
			if (CALL == true) {
				name = startingIntent.getStringExtra("name");
				tts = new TextToSpeech(this, this);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Don't forget to shutdown tts!

		if (tts != null) {
			tts.shutdown();
		}
		audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
	}

	@Override
	public void onInit(int status) {
		if (CALL == true) {
			map.put("utteranceId", "end of wakeup message ID");
			// The call text is queued five times with QUEUE_ADD, so the five copies play back to
			// back.
			for (int i = 0; i < 5; i++) {
				tts.speak(name + " is calling you", TextToSpeech.QUEUE_ADD, map);
			}
			// Clearing the flag keeps a later onInit from queuing the five announcements again.
			CALL = false;
		}

		if (SMS == true) {
			// QUEUE_FLUSH drops anything still queued on this engine before the message is read.
			tts.speak("You have a new message from " + name + " and the message is " + msg,
					TextToSpeech.QUEUE_FLUSH, map);
			SMS = false;
		}

	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {

	}

}
