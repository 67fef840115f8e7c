/*
 * Lists the text-to-speech languages handed over by the launching screen, saves the one the user
 * taps and speaks a confirmation in it. Three parallel string lists arrive as intent extras, and
 * one tappable row is built per display name. A tap writes the display name and the language and
 * country codes to the shared "MyPref" file, copies the codes into fields and starts a fresh
 * engine. That engine's onInit then reads the fields and the saved name to speak. The codes must
 * therefore be stored before the engine is created.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implementing OnInitListener lets every engine built here report back to this activity's onInit.
 */
public class LanguageActivity extends Activity implements
        TextToSpeech.OnInitListener {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Typeface myttf;
    TextView selLanguage, nameTxt;
    LinearLayout langContainer;
    TextToSpeech tts = null;
    /**
     * The three lists are parallel: index i of each describes the same language, so languageList
     * and countryList need at least as many entries as displayList.
     */
    ArrayList<String> displayList = new ArrayList<String>();
    ArrayList<String> languageList = new ArrayList<String>();
    ArrayList<String> countryList = new ArrayList<String>();
    /**
     * These hold the codes of the last tapped row; onInit reads them to build its Locale.
     */
    String tempLanguage, tempCountry;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.language_activity);

        mAdView = new AdView(this);
        mAdView.setAdUnitId(getResources().getString(R.string.Main));
        mAdView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layout.addView(mAdView, params);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // The launching intent must carry all three extras, because the loop below iterates
        // displayList directly.
        displayList = getIntent().getStringArrayListExtra("DisplayList");
        languageList = getIntent().getStringArrayListExtra("LanguageList");
        countryList = getIntent().getStringArrayListExtra("CountryList");
        // "MyPref" is the same file MainActivity uses; this screen writes the keys language,
        // tempLanguage and tempCountry.
        pref = getApplicationContext().getSharedPreferences("MyPref",
                MODE_PRIVATE);
        selLanguage = (TextView) findViewById(R.id.selected_language);
        langContainer = (LinearLayout) findViewById(R.id.lang_container);
        myttf = Typeface.createFromAsset(getAssets(), "fonts/open_sans.ttf");
        selLanguage.setTypeface(myttf);
        // One row is built per display name, so three entries give rows with ids 0, 1 and 2.
        for (int i = 0; i < displayList.size(); i++) {
            final View langRow = getLayoutInflater().inflate(
                    R.layout.lang_row, langContainer, false);
            final LinearLayout rowMain = (LinearLayout) langRow
                    .findViewById(R.id.row_main);
            // the row's view id doubles as its index into the lists
            rowMain.setId(i);
            nameTxt = (TextView) langRow.findViewById(R.id.lang_name);
            nameTxt.setTypeface(myttf);
            nameTxt.setText(displayList.get(i));
            rowMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = v.getId();
                    editor = pref.edit();
                    editor.putString("language", displayList.get(i));
                    editor.putString("tempLanguage", languageList.get(i));
                    editor.putString("tempCountry", countryList.get(i));
                    // commit() writes synchronously, so the saved name is in place before the new
                    // engine's onInit reads "language" back.
                    editor.commit();
                    selLanguage.setText(displayList.get(i));
                    // The fields are set before the engine is created because onInit builds its
                    // Locale from them.
                    tempLanguage = languageList.get(i);
                    tempCountry = countryList.get(i);
                    // A new engine is made on every click, and the one before is shut down; its
                    // onInit callback speaks the confirmation once it is ready.
                    if (tts != null) {
                        tts.shutdown();
                    }
                    tts = new TextToSpeech(LanguageActivity.this,
                            LanguageActivity.this);
                }
            });

            langContainer.addView(langRow);
        }
        // On first run nothing is saved yet, so the label falls back to "English".
        selLanguage.setText(pref.getString("language", "English"));
    }

    @Override
    public void onInit(int status) {
        // Only SUCCESS and ERROR are handled; any other status leaves the screen silent.
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(new Locale(tempLanguage, tempCountry));
            // QUEUE_FLUSH drops anything still queued on this engine, so only the newest
            // confirmation is heard.
            tts.speak("Your selected language is "
                            + pref.getString("language", "english"),
                    TextToSpeech.QUEUE_FLUSH, null);
        } else if (status == TextToSpeech.ERROR) {
            Toast.makeText(this, "Sorry! Text To Speech failed...",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the most recent engine is still live here, because each tap shut the one before it.
        if (tts != null) {
            tts.shutdown();
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen and returns to the one that opened it.
        finish();
    }
}
