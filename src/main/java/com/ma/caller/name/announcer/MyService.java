/*
 * Announces incoming calls and text messages aloud with text-to-speech, driven by start commands
 * whose boolean extras SMS, CALL and close pick the action. onStartCommand reads the ringer mode,
 * stores the caller name and message from the extras, and creates a new engine. Speaking happens
 * later in onInit, which both engines call back and which branches on the flags left in the
 * fields. Speech rate, language, repeat count and delay are read from the MyPref preferences on
 * each announcement. A phone state listener registered in onCreate cancels the repeat timer when a
 * ringing call is answered or rejected, and onDestroy releases the listener, timer and engines.
 */
package com.ma.caller.name.announcer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Locale;

public class MyService extends Service implements OnInitListener {

	/**
	 * Engine for call announcements; it is replaced on each call command and used by onInit and by
	 * the thread and timer that onInit starts.
	 */
	TextToSpeech tts = null;
	private TextToSpeech ttsSMS = null;
	/**
	 * Last call state seen, which CallStateListener compares with each new state to tell which
	 * transition happened.
	 */
	private int mCallState;
	private TelephonyManager mTelephonyManager;
	/**
	 * Caller name and message text from the latest command; onInit and its timer read these fields
	 * when they speak, so a newer command changes what a running repeat says.
	 */
	private String name = "", msg = ""; 
	/**
	 * Empty parameter map passed to speak; it adds no options.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	AudioManager audioManager;
	SharedPreferences shared;
	/**
	 * Flags from the latest start command; onInit reads them to choose what to speak, and they
	 * keep their values between commands.
	 */
	boolean CALL = false, SMS = false, close = false;
	/**
	 * Repeat timer for multi-repeat call announcements; it is cancelled by a close command, by the
	 * call state listener and in onDestroy.
	 */
	CountDownTimer timerLoading;
	int mStartMode; // indicates how to behave if the service is killed
	IBinder mBinder; // interface for clients that bind
	boolean mAllowRebind; // indicates whether onRebind should be used
	boolean ifPlay = false, PhoneIsSilent = false;
	int i = 0;

	private CallStateListener mCallStateListener = new CallStateListener();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		shared = getSharedPreferences("MyPref", Context.MODE_PRIVATE);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringermode = audioManager.getRingerMode();

		// Here only vibrate mode counts as silent; onStartCommand recomputes the flag on every
		// command.
		if (ringermode == AudioManager.RINGER_MODE_VIBRATE) {
			PhoneIsSilent = true;
		} else {
			PhoneIsSilent = false;
		}

		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Seeds the previous state so the first listener callback compares against the state at
		// startup.
		mCallState = mTelephonyManager.getCallState();
		mTelephonyManager.listen(mCallStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

	}

	/**
	 * Each command re-reads the ringer mode and the flags, then for each enabled switch copies the
	 * name (and the message) from the extras and creates a fresh engine; speaking is deferred to
	 * onInit.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		int ringermode = audioManager.getRingerMode();

		// Ringer mode silent is 0 and vibrate is 1, so this test treats both as silent and only
		// normal mode allows announcements.
		if (ringermode <= AudioManager.RINGER_MODE_VIBRATE) {
			PhoneIsSilent = true;
		} else {
			PhoneIsSilent = false;
		}

		// With a null intent the three flags keep their values from the previous command.
		if (intent != null) {
			SMS = intent.getBooleanExtra("SMS", false);
			CALL = intent.getBooleanExtra("CALL", false);
			close = intent.getBooleanExtra("close", false);
		}

		if (close == false) {
			if (PhoneIsSilent == false) {
				if (SMS == true) {

					// The sender switch announces just the name; the content switch below also
					// stores the message body.
					if (shared.getBoolean("smsSenderSwitch", false) == true) {

						name = (String) intent.getExtras().get("name");

						if (ttsSMS != null) {
							ttsSMS.shutdown();
						}
						ttsSMS = new TextToSpeech(MyService.this, this);

					}

					// If both SMS switches are on, a second engine replaces ttsSMS and the first is
					// shut down, as is the engine of an earlier command.
					if (shared.getBoolean("smsContentSwitch", false) == true) {

						name = (String) intent.getExtras().get("name");

						msg = (String) intent.getExtras().get("msg");

						if (ttsSMS != null) {
							ttsSMS.shutdown();
						}
						ttsSMS = new TextToSpeech(MyService.this, this);
					}

				}

				if (CALL == true) {
					if (shared.getBoolean("callerNameSwitch", false) == true)

					{
						name = (String) intent.getExtras().get("name");

						// Speech cannot start here; the engine becomes usable only when onInit is
						// called back. The engine of an earlier call is shut down first.
						if (tts != null) {
							tts.shutdown();
						}
						tts = new TextToSpeech(MyService.this, this);

					}

				}
			}
		} else {
			// A close command only cancels the repeat timer; the engines are not stopped.
			if (close == true) {
				if (timerLoading != null) {
					timerLoading.cancel();
				}
			}
		}

		return mStartMode;
	}

	@Override
	public void onInit(int status) {

		if (PhoneIsSilent == false) {
			if (CALL == true) {

				// A name exactly equal to Unknown gets a fixed sentence spoken once, with no delay
				// and no repeat.
				if (name.equals("Unknown")) {

					// Each rate value maps to a speech rate: very_slow 0.1, slow 0.5, normal 1.0,
					// fast 1.5, very_fast 2.0; any other stored value matches no branch and
					// nothing is spoken. Language and country come from tempLanguage and
					// tempCountry, defaulting to en and US.
					if (shared.getString("rate", "normal")
							.equals("very_slow")) {
						tts.setSpeechRate(0.1f);

						tts.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));
						tts.speak("You have a call from unknown number",
								TextToSpeech.QUEUE_FLUSH, map);
					}
					if (shared.getString("rate", "normal").equals("slow")) {
						tts.setSpeechRate(0.5f);
						tts.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));
						tts.speak("You have a call from unknown number",
								TextToSpeech.QUEUE_FLUSH, map);
					}

					if (shared.getString("rate", "normal").equals("normal")) {
						tts.setSpeechRate(1.0f);
						tts.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));
						tts.speak("You have a call from unknown number",
								TextToSpeech.QUEUE_FLUSH, map);
					}

					if (shared.getString("rate", "normal").equals("fast")) {
						tts.setSpeechRate(1.5f);
						tts.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));
						tts.speak("You have a call from unknown number",
								TextToSpeech.QUEUE_FLUSH, map);
					}

					if (shared.getString("rate", "normal")
							.equals("very_fast")) {

						tts.setSpeechRate(2.0f);
						tts.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));
						tts.speak("You have a call from unknown number",
								TextToSpeech.QUEUE_FLUSH, map);
					}

				}

				else {

					// With a repeat count of 1 the name is spoken once, after a two second wait.
					if (shared.getInt("repeat", 1) == 1) {
						// onInit is called on the main thread, which must not be held, so the waits
						// run on a thread of their own.
						new Thread() {
							@Override
							public void run() {

								try {
									// This holds this thread for two seconds before the announcement.
									Thread.sleep(2000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}

								if (shared.getString("rate", "normal").equals(
										"very_slow")) {
									tts.setSpeechRate(0.1f);
									// Only the very_slow branch skips speaking while the engine is
									// still talking; the other rates flush whatever is playing.
									if (tts.isSpeaking() == false) {
										tts.setLanguage(new Locale(shared.getString(
												"tempLanguage", "en"), shared
												.getString("tempCountry", "US")));
										tts.speak(name + " is calling you",
												TextToSpeech.QUEUE_FLUSH, null);
									}
								}

								if (shared.getString("rate", "normal").equals("slow")) {
									tts.setSpeechRate(0.5f);
									tts.setLanguage(new Locale(shared.getString(
											"tempLanguage", "en"), shared.getString(
											"tempCountry", "US")));
									tts.speak(name + " is calling you",
											TextToSpeech.QUEUE_FLUSH, null);
								}

								if (shared.getString("rate", "normal").equals("normal")) {

									tts.setSpeechRate(1.0f);
									tts.setLanguage(new Locale(shared.getString(
											"tempLanguage", "en"), shared.getString(
											"tempCountry", "US")));
									tts.speak(name + " is calling you",
											TextToSpeech.QUEUE_FLUSH, null);
								}

								if (shared.getString("rate", "normal").equals("fast")) {

									tts.setSpeechRate(1.5f);
									tts.setLanguage(new Locale(shared.getString(
											"tempLanguage", "en"), shared.getString(
											"tempCountry", "US")));
									tts.speak(name + " is calling you",
											TextToSpeech.QUEUE_FLUSH, null);

								}

								if (shared.getString("rate", "normal").equals(
										"very_fast")) {

									tts.setSpeechRate(2.0f);
									tts.setLanguage(new Locale(shared.getString(
											"tempLanguage", "en"), shared.getString(
											"tempCountry", "US")));
									tts.speak(name + " is calling you",
											TextToSpeech.QUEUE_FLUSH, null);
								}

								try {
									// A second wait after speaking, using the delay preference, default
									// 2000 ms.
									Thread.sleep(shared.getInt("delay", 2000));
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

							}
						}.start();
					}

					else {

						// repeat the announcement once per delay interval
						int userValue = shared.getInt("repeat", 1);
						// Integer division drops the sub-second part, so a delay of 1500 gives
						// userDelay 1.
						int userDelay = shared.getInt("delay", 1000) / 1000;
						// Example: repeat 3 and delay 2000 give a 3 * 2 * 1000 + 100 = 6100 ms
						// timer that ticks every 2000 ms, so onTick runs about three times, the
						// first right at start, and each tick flushes and restarts the sentence.
						timerLoading = new CountDownTimer(userValue
								* userDelay * 1000 + 100,
								shared.getInt("delay", 1000)) {

							@Override
							public void onTick(long millisUntilFinished) {

								if (shared.getString("rate", "normal").equals(
										"very_slow")) {
									tts.setSpeechRate(0.1f);
									tts.setLanguage(new Locale(shared
											.getString("tempLanguage", "en"),
											shared.getString("tempCountry",
													"US")));
									tts.speak(name + " is calling you",
											TextToSpeech.QUEUE_FLUSH, null);

								}

								if (shared.getString("rate", "normal").equals(
										"slow")) {
									tts.setSpeechRate(0.5f);
									tts.setLanguage(new Locale(shared
											.getString("tempLanguage", "en"),
											shared.getString("tempCountry",
													"US")));
									tts.speak(name + " is calling you",
											TextToSpeech.QUEUE_FLUSH, null);

								}

								if (shared.getString("rate", "normal").equals(
										"normal")) {
									tts.setSpeechRate(1.0f);
									tts.setLanguage(new Locale(shared
											.getString("tempLanguage", "en"),
											shared.getString("tempCountry",
													"US")));
									tts.speak(name + " is calling you",
											TextToSpeech.QUEUE_FLUSH, null);

								}

								if (shared.getString("rate", "normal").equals(
										"fast")) {
									tts.setSpeechRate(1.5f);
									tts.setLanguage(new Locale(shared
											.getString("tempLanguage", "en"),
											shared.getString("tempCountry",
													"US")));
									tts.speak(name + " is calling you",
											TextToSpeech.QUEUE_FLUSH, null);

								}

								if (shared.getString("rate", "normal").equals(
										"very_fast")) {
									tts.setSpeechRate(2.0f);
									tts.setLanguage(new Locale(shared
											.getString("tempLanguage", "en"),
											shared.getString("tempCountry",
													"US")));
									tts.speak(name + " is calling you",
											TextToSpeech.QUEUE_FLUSH, null);

								}

							}

							@Override
							public void onFinish() {

							}
						}.start();

					}

				}

			}

			// Runs when the SMS engine finishes initialising, then clears SMS.
			if (SMS == true) {

				// If both switches are on, the content sentence below flushes the sender sentence,
				// so only the longer one is heard.
				if (shared.getBoolean("smsSenderSwitch", false) == true) {
					if (shared.getString("rate", "normal").equals("very_slow")) {
						ttsSMS.setSpeechRate(0.1f);
						ttsSMS.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));
						ttsSMS.speak("You have a new message from " + name,
								TextToSpeech.QUEUE_FLUSH, map);
					}

					if (shared.getString("rate", "normal").equals("slow")) {
						ttsSMS.setSpeechRate(0.5f);
						ttsSMS.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));
						ttsSMS.speak("You have a new message from " + name,
								TextToSpeech.QUEUE_FLUSH, map);
					}

					if (shared.getString("rate", "normal").equals("normal")) {
						ttsSMS.setSpeechRate(1.0f);
						ttsSMS.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));
						ttsSMS.speak("You have a new message from " + name,
								TextToSpeech.QUEUE_FLUSH, map);
					}

					if (shared.getString("rate", "normal").equals("fast")) {
						ttsSMS.setSpeechRate(1.5f);
						ttsSMS.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));
						ttsSMS.speak("You have a new message from " + name,
								TextToSpeech.QUEUE_FLUSH, map);
					}

					if (shared.getString("rate", "normal").equals("very_fast")) {
						ttsSMS.setSpeechRate(2.0f);
						ttsSMS.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));
						ttsSMS.speak("You have a new message from " + name,
								TextToSpeech.QUEUE_FLUSH, map);
					}

				}

				// The message sentence uses msg as stored by the latest command with the content
				// switch on.
				if (shared.getBoolean("smsContentSwitch", false) == true) {

					if (shared.getString("rate", "normal").equals("very_slow")) {
						ttsSMS.setSpeechRate(0.1f);
						ttsSMS.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));

						ttsSMS.speak("You have a new message from " + name
								+ ", , and the message is " + msg,
								TextToSpeech.QUEUE_FLUSH, map);
					}

					if (shared.getString("rate", "normal").equals("slow")) {
						ttsSMS.setSpeechRate(0.5f);
						ttsSMS.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));

						ttsSMS.speak("You have a new message from " + name
								+ ", , and the message is " + msg,
								TextToSpeech.QUEUE_FLUSH, map);
					}

					if (shared.getString("rate", "normal").equals("normal")) {
						ttsSMS.setSpeechRate(1.0f);
						ttsSMS.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));

						ttsSMS.speak("You have a new message from " + name
								+ ", , and the message is " + msg,
								TextToSpeech.QUEUE_FLUSH, map);
					}

					if (shared.getString("rate", "normal").equals("fast")) {
						ttsSMS.setSpeechRate(1.5f);
						ttsSMS.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));

						ttsSMS.speak("You have a new message from " + name
								+ ", , and the message is " + msg,
								TextToSpeech.QUEUE_FLUSH, map);
					}

					if (shared.getString("rate", "normal").equals("very_fast")) {

						ttsSMS.setSpeechRate(2.0f);
						ttsSMS.setLanguage(new Locale(shared.getString(
								"tempLanguage", "en"), shared.getString(
								"tempCountry", "US")));

						ttsSMS.speak("You have a new message from " + name
								+ ", , and the message is " + msg,
								TextToSpeech.QUEUE_FLUSH, map);
					}

				}
				SMS = false;
			}

		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return mAllowRebind;
	}

	@Override
	public void onRebind(Intent intent) {

	}

	@Override
	public void onDestroy() {

		// The timer is stopped first so that no tick speaks on an engine being shut down. The call
		// listener is then unregistered with LISTEN_NONE, and both engines are stopped and
		// released.
		if (timerLoading != null) {
			timerLoading.cancel();
		}
		mTelephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);

		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}

		if (ttsSMS != null) {
			ttsSMS.stop();
			ttsSMS.shutdown();
		}

		stopSelf();

		super.onDestroy();

	}

	/**
	 * Listens to call state changes; when a call leaves
	 * {@link TelephonyManager#CALL_STATE_RINGING}, or goes from
	 * {@link TelephonyManager#CALL_STATE_OFFHOOK} to
	 * {@link TelephonyManager#CALL_STATE_IDLE}, the repeating announcement
	 * timer is canceled.
	 */

	private final class CallStateListener extends PhoneStateListener {

		/**
		 * Every callback, matched or not, ends by recording the new state as the previous one for
		 * the next change.
		 */
		public void onCallStateChanged(int state, String incomingNumber) {

			// Switches on the previous state; a call answered or hung up while ringing, or an
			// answered call that has ended, stops the repeat timer.
			switch (mCallState) {
			case TelephonyManager.CALL_STATE_RINGING:

				if (state != TelephonyManager.CALL_STATE_RINGING
						&& timerLoading != null) {
					timerLoading.cancel();
				}

				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:

				if (state == TelephonyManager.CALL_STATE_IDLE
						&& timerLoading != null) {
					timerLoading.cancel();

				}

				break;

			}
			// Store the call state in a private variable
			mCallState = state;
		}
	}

}
