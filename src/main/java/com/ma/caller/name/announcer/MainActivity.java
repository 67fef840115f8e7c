/*
 * Main settings screen for the announcer. It holds a master on/off switch stored as "Status" in
 * "MyPref", and three option buttons that choose which saved switch the shared optionName image
 * toggles. Its other buttons open the remaining settings screens. Every button first plays a click
 * sound, and the real action runs in the MediaPlayer's completion listener, which each tap
 * replaces. For screens behind an interstitial, a loaded ad is shown first and a flag is set so
 * onAdClosed can open the screen afterwards. The first back press shows a rate/more/quit dialog,
 * and a later one exits the process.
 */
package com.ma.caller.name.announcer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MainActivity extends Activity {
    private static final int PICK_CONTACT = 3;
    final int REQUEST_CODE = 100;
    public static int repeat = 1;
    public static int delayValue = 0;
    public static int repeatValue = 0;
    /**
     * Null until the ringtone picker returns; it is then fed back to the picker as both the
     * current and the default choice.
     */
    Uri ringtone;
    Typeface myttf;
    Button callerName, smsSender, smsContent, repeatBtn, delayBtn, ringtoneBtn,
            volumeBtn, ttsBtn, contactFilterBtn, onOffBtn;
    ImageView optionName;
    /**
     * The one click-sound player shared by all buttons; it has a single completion listener, so
     * the last tap's action is the one that runs.
     */
    MediaPlayer mp;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Each flag marks which screen to open once the interstitial closes; onAdClosed clears it
     * before starting that screen.
     */
    boolean repeatFlag, delayFlag, contactFlag, volumeFlag, ttsFlag;
    AutoCompleteTextView txtPhoneNo;
    ArrayList<String> contactsList = new ArrayList<String>();
    Set<String> set = new HashSet<String>();
    public ArrayList<String> c_Name = new ArrayList<String>();
    public ArrayList<String> c_Number = new ArrayList<String>();
    String[] name_Val = null;
    String[] phone_Val = null;
    InterstitialAd mInterstitialAd;
    /**
     * Counts back presses: at 0 the dialog opens, at 1 the app quits.
     */
    int backCheck = 0;
    /**
     * After an option button's click sound ends, exactly one of these is true, telling
     * optionName's listener which saved switch to flip.
     */
    boolean callerNameFlag = false, smsNameFlag = false,
            smsContentFlag = false;

    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_layout);
        pref = getApplicationContext().getSharedPreferences("MyPref",
                MODE_PRIVATE);

        // The interstitial is requested once here; show() is only called where isLoaded() reports
        // true.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.MainInt));
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Each flag is cleared before its screen starts, so a later ad close does not
                // reopen the same screen.
                if (repeatFlag) {
                    repeatFlag = false;
                    Intent repeatIntent = new Intent(MainActivity.this,RepeatActivity.class) ;
                    startActivity(repeatIntent);

                }
                if (delayFlag) {
                    delayFlag = false;
                    Intent delayIntent = new Intent(MainActivity.this,DelayActivity.class) ;
                    startActivity(delayIntent);
                }
                if (contactFlag) {
                    contactFlag = false;
                    Intent i = new Intent(MainActivity.this,
                            MainTabActivity.class);
                    // MainTabActivity is started with request code 1, the same code the ringtone
                    // picker uses.
                    startActivityForResult(i, 1);

                }
                if (volumeFlag) {
                    volumeFlag = false;
                    Intent volIntent = new Intent(MainActivity.this,
                            VolumeActivity.class);
                    startActivity(volIntent);
                }
                if (ttsFlag) {
                    ttsFlag = false;
                    Intent intent = new Intent(MainActivity.this,
                            TTSActivity.class);
                    startActivity(intent);
                }
            }
        });

        myttf = Typeface.createFromAsset(getAssets(), "fonts/open_sans.ttf");
        // The sound is prepared up front so start() can play at once; MediaPlayer.create returns
        // null if it cannot prepare it.
        mp = MediaPlayer.create(MainActivity.this, R.raw.click_sound);


        mAdView = new AdView(this);
        mAdView.setAdUnitId(getResources().getString(R.string.Main));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layout.addView(mAdView, params);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        callerName = (Button) findViewById(R.id.caller_name_btn);
        smsSender = (Button) findViewById(R.id.sms_name_btn);
        smsContent = (Button) findViewById(R.id.sms_content_btn);
        repeatBtn = (Button) findViewById(R.id.repeat_btn);
        delayBtn = (Button) findViewById(R.id.delay_btn);
        ringtoneBtn = (Button) findViewById(R.id.ringtone_btn);
        volumeBtn = (Button) findViewById(R.id.volume_btn);
        ttsBtn = (Button) findViewById(R.id.tts_btn);
        contactFilterBtn = (Button) findViewById(R.id.contact_filter_btn);
        optionName = (ImageView) findViewById(R.id.option_name);

        onOffBtn = (Button) findViewById(R.id.on_off_btn);
        // The stored "Status" defaults to "off", and the button's tag mirrors it so the click
        // handler can read the current state from the view.
        if (pref.getString("Status", "off").equals("off")) {
            onOffBtn.setBackgroundResource(R.drawable.off_btn);
            onOffBtn.setTag("off");
        } else {
            onOffBtn.setBackgroundResource(R.drawable.on_btn);
            onOffBtn.setTag("on");
        }
        onOffBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the tag, the image and the saved "Status" together, so all three
                // stay in step.
                if (v.getTag().toString().equals("off")) {
                    onOffBtn.setBackgroundResource(R.drawable.on_btn);
                    onOffBtn.setTag("on");
                    editor = pref.edit();
                    editor.putString("Status", "on");
                    editor.commit();

                } else {
                    onOffBtn.setBackgroundResource(R.drawable.off_btn);
                    onOffBtn.setTag("off");
                    editor = pref.edit();
                    editor.putString("Status", "off");
                    editor.commit();
                }
            }
        });
        callerName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is set before start() so that this tap's completion, not an earlier
                // button's, decides what the option image shows.
                mp.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (pref.getBoolean("callerNameSwitch", false)) {
                            optionName
                                    .setImageResource(R.drawable.speak_caller_name_check);
                            optionName.setTag("check");
                        } else {
                            optionName
                                    .setImageResource(R.drawable.speak_caller_name_uncheck);
                            optionName.setTag("uncheck");
                        }
                        callerNameFlag = true;
                        smsNameFlag = false;
                        smsContentFlag = false;

                    }
                });
                // If the sound is already playing, it is not restarted, but the listener just set
                // still fires when the current playback ends.
                if ((mp != null) & (!mp.isPlaying())) {
                    mp.start();
                }

            }
        });

        smsSender.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mp.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The image reflects the saved SMS-sender switch, defaulting to unchecked
                        // when the key was never written.
                        if (pref.getBoolean("smsSenderSwitch", false)) {
                            optionName
                                    .setImageResource(R.drawable.speak_sender_name_check);
                            optionName.setTag("check");

                        } else {
                            optionName
                                    .setImageResource(R.drawable.speak_sender_name_uncheck);
                            optionName.setTag("uncheck");
                        }
                        callerNameFlag = false;
                        smsNameFlag = true;
                        smsContentFlag = false;
                    }
                });
                if ((mp != null) & (!mp.isPlaying())) {
                    mp.start();
                }

            }
        });

        smsContent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mp.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The image reflects the saved SMS-content switch, defaulting to unchecked
                        // when the key was never written.
                        if (pref.getBoolean("smsContentSwitch", false)) {
                            optionName.setImageResource(R.drawable.speak_content_check);
                            optionName.setTag("check");

                        } else {
                            optionName.setImageResource(R.drawable.speak_content_uncheck);
                            optionName.setTag("uncheck");
                        }
                        callerNameFlag = false;
                        smsNameFlag = false;
                        smsContentFlag = true;
                    }
                });
                if ((mp != null) & (!mp.isPlaying())) {
                    mp.start();
                }

            }
        });

        optionName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An "uncheck" tag means this tap turns the option on. In the SMS modes, sender
                // and content exclude each other: enabling one writes false for the other, and
                // disabling either writes false for both, while the caller-name switch is
                // independent.
                if (v.getTag().toString().equals("uncheck")) {
                    editor = pref.edit();
                    if (callerNameFlag) {
                        editor.putBoolean("callerNameSwitch", true);
                        optionName. setImageResource(R.drawable.speak_caller_name_check);
                        optionName.setTag("check");
                    }
                    if (smsNameFlag) {
                        editor.putBoolean("smsSenderSwitch", true);
                        editor.putBoolean("smsContentSwitch", false);
                        optionName.setImageResource(R.drawable.speak_sender_name_check);
                        optionName.setTag("check");
                    }
                    if (smsContentFlag) {
                        editor.putBoolean("smsContentSwitch", true);
                        editor.putBoolean("smsSenderSwitch", false);
                        optionName.setImageResource(R.drawable.speak_content_check);
                        optionName.setTag("check");
                    }
                    // All edits for this tap go out in one synchronous commit.
                    editor.commit();
                } else {
                    editor = pref.edit();
                    if (callerNameFlag) {
                        editor.putBoolean("callerNameSwitch", false);
                        optionName.setImageResource(R.drawable.speak_caller_name_uncheck);
                        optionName.setTag("uncheck");
                    }
                    if (smsNameFlag) {
                        editor.putBoolean("smsSenderSwitch", false);
                        editor.putBoolean("smsContentSwitch", false);
                        optionName.setImageResource(R.drawable.speak_sender_name_uncheck);
                        optionName.setTag("uncheck");
                    }
                    if (smsContentFlag) {
                        editor.putBoolean("smsContentSwitch", false);
                        editor.putBoolean("smsSenderSwitch", false);
                        optionName.setImageResource(R.drawable.speak_content_uncheck);
                        optionName.setTag("uncheck");
                    }
                    // Same single commit for the switch-off branch.
                    editor.commit();
                }


            }
        });

    }

    /**
     * Plays the click, then shows a loaded interstitial and sets repeatFlag so onAdClosed opens
     * RepeatActivity; without a loaded ad it opens RepeatActivity directly.
     */
    public void repeat(View v) {
        mp.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    // The flag can be set after show() because onAdClosed only runs once the user
                    // dismisses the ad.
                    repeatFlag = true;
                } else {
                    Intent repeatIntent = new Intent(MainActivity.this,RepeatActivity.class) ;
                    startActivity(repeatIntent);

                }
            }
        });
        if ((mp != null) & (!mp.isPlaying())) {
            mp.start();
        }

    }

    /**
     * Same click-then-ad pattern as repeat, leading to DelayActivity.
     */
    public void delay(View v) {
        mp.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    delayFlag = true;
                } else {
                    Intent delayIntent = new Intent(MainActivity.this,DelayActivity.class) ;
                    startActivity(delayIntent);
                }
            }
        });
        if ((mp != null) & (!mp.isPlaying())) {
            mp.start();
        }

    }

    /**
     * Same click-then-ad pattern, but MainTabActivity is started for a result with request code 1.
     */
    public void selectContacts(View v) {
        mp.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    contactFlag = true;
                } else {
                    Intent i = new Intent(MainActivity.this,
                            MainTabActivity.class);
                    startActivityForResult(i, 1);

                }
            }
        });
        if ((mp != null) & (!mp.isPlaying())) {
            mp.start();
        }

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled picker leaves the stored ringtone as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case (1):
                    // Any RESULT_OK with request code 1 is read as a picked ringtone URI and made
                    // the system default. The picker returns null when silence is chosen, and
                    // writing the default needs the app to be allowed to change system settings.
                    ringtone = data
                            .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    RingtoneManager.setActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_RINGTONE, ringtone);
                    break;
            }
        }
    }

    /**
     * Opens the system ringtone picker right after the click, with no interstitial, preselecting
     * the last picked ringtone.
     */
    public void ringtone(View v) {
        mp.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtone);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,ringtone);
                startActivityForResult(intent, 1);
            }
        });
        if ((mp != null) & (!mp.isPlaying())) {
            mp.start();
        }

    }

    /**
     * Same click-then-ad pattern as repeat, leading to VolumeActivity.
     */
    public void volume(View v) {
        mp.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    volumeFlag = true;
                } else {
                    Intent volIntent = new Intent(MainActivity.this,VolumeActivity.class) ;
                    startActivity(volIntent);
                }
            }
        });
        if ((mp != null) & (!mp.isPlaying())) {
            mp.start();
        }

    }

    /**
     * Same click-then-ad pattern as repeat, leading to TTSActivity.
     */
    public void TTSettings(View v) {
        mp.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    ttsFlag = true;
                } else {

                    Intent intent = new Intent(MainActivity.this,TTSActivity.class) ;
                    startActivity(intent);
                }
            }
        });
        if ((mp != null) & (!mp.isPlaying())) {
            mp.start();
        }

    }

    /**
     * isLoaded() stays false until this load finishes, so taps made before then go straight to
     * their screens.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
        .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the click player's native resources when the screen is destroyed.
        if (mp != null) {
            mp.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The counter is never reset, so after the dialog has been shown once, any later back
        // press quits.
        if (backCheck == 1) {
            finish();
            // finish() alone would only close this screen; System.exit ends the whole process.
            System.exit(0);

        } else {
            backCheck++;
            openDialog();
        }
    }
    /**
     * The annotation silences lint about the themed two-argument AlertDialog.Builder constructor.
     */
    @SuppressLint("NewApi")
    public void openDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(
                MainActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();
        alertDialog.setTitle(R.string.app_name);
         // Opens this package's store page through the store app's scheme, falling back to the web
         // page when no app handles that scheme.
         alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Rate Us",
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                         String str = getPackageName();
                         try {
                             startActivity(new Intent(Intent.ACTION_VIEW,
                                     Uri.parse("market://details?id=" + str)));
                         } catch (ActivityNotFoundException anfe) {
                             startActivity(new Intent(Intent.ACTION_VIEW,
                                     Uri.parse("http://play.google.com/store/apps/details?id=" + str)));
                         }
                     }
                 });
        // Same store-app-then-web fallback, here for the publisher's app list.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "More Apps",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://search?q=pub:Example%20Publisher")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("https://play.google.com/store/apps/developer?id=Example%20Publisher")));
                        }
                    }
                });
        // Quits the same way a second back press does.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Quit App",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        System.exit(0);
                    }
                });

        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.show();
    }
}
