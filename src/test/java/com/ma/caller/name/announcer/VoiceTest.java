/*
 * Covers the voice settings: the language list, the language screen and the speech-rate screen.
 * The list is built from the locales the engine reports, and is passed on as three string lists
 * that share the same indexes: display name, language and country. On the language and rate
 * screens, each tap saves a choice to pref and speaks it through a new engine, after shutting down
 * the previous one. Destroying a screen shuts down its last engine. engineReady fires the pending
 * onInit, so speech and language queries happen only after that call.
 */
package com.ma.caller.name.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

public class VoiceTest extends HostTest {

    @Test
    public void voiceSettingsListTheSupportedLocalesAndOpenTheirScreens() throws Exception {
        // Robolectric's engine answers "language and country available" only where the variant
        // differs, so the supported locales carry one.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("fr", "FR", "x"));
        // Only these two locales are registered, so they are the only ones the list can hold.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("de", "DE", "x"));
        Activity main = launch();
        main.findViewById(R.id.tts_btn).performClick();
        soundEnds();
        TTSActivity voice = next(main, TTSActivity.class);
        // The screen asks the engine for languages only once the engine reports it is ready.
        engineReady();
        voice.findViewById(R.id.select_language).performClick();
        soundEnds();
        Intent languages = shadowOf(voice).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), languages.getComponent().getClassName());
        List<String> names = languages.getStringArrayListExtra("DisplayList");
        List<String> codes = languages.getStringArrayListExtra("LanguageList");
        List<String> countries = languages.getStringArrayListExtra("CountryList");
        Set<String> listed = new HashSet<>();
        for (int i = 0; i < names.size(); i++) {
            // The language and country at the same index form codes such as "fr_FR". Every entry
            // must be one of the two registered locales.
            String code = codes.get(i) + "_" + countries.get(i);
            assertTrue(code, code.equals("fr_FR") || code.equals("de_DE"));
            listed.add(code + " " + names.get(i));
        }
        // Display names are compared with Locale's own names in the JVM's default locale, so the
        // check does not depend on one language.
        assertTrue(listed.contains("fr_FR " + Locale.FRANCE.getDisplayName()));
        assertTrue(listed.contains("de_DE " + Locale.GERMANY.getDisplayName()));
        voice.findViewById(R.id.speech_rate).performClick();
        soundEnds();
        assertEquals(SpeechActivity.class.getName(),
                shadowOf(voice).getNextStartedActivity().getComponent().getClassName());
        // A separate, fresh screen is used so that the engine it owns can be checked for shutdown
        // after destroy.
        ActivityController<TTSActivity> closing = Robolectric.buildActivity(TTSActivity.class).setup();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        closing.destroy();
        assertTrue(shadowOf(engine).isShutdown());
    }

    @Test
    public void languageTapSavesAndSpeaksTheChoice() {
        // The screen makes one row for each index of the three parallel lists. A tap saves the
        // display name and the codes.
        Intent intent = new Intent(context, LanguageActivity.class)
                .putStringArrayListExtra("DisplayList", new ArrayList<>(Arrays.asList("French", "German")))
                .putStringArrayListExtra("LanguageList", new ArrayList<>(Arrays.asList("fr", "de")))
                .putStringArrayListExtra("CountryList", new ArrayList<>(Arrays.asList("FR", "DE")));
        ActivityController<LanguageActivity> screen =
                Robolectric.buildActivity(LanguageActivity.class, intent).setup();
        LinearLayout rows = screen.get().findViewById(R.id.lang_container);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        rows.getChildAt(1).performClick();
        // The tap on German first shuts down the engine made for French.
        assertTrue(shadowOf(first).isShutdown());
        assertEquals("German", pref.getString("language", null));
        assertEquals("de", pref.getString("tempLanguage", null));
        assertEquals("DE", pref.getString("tempCountry", null));
        // The choice is spoken only after the new engine reports it is ready.
        assertEquals("Your selected language is German", engineReady().getLastSpokenText());
        screen.destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void speechRateShowsTheSavedRateAndSavesATap() {
        pref.edit().putString("rate", "fast").commit();
        ActivityController<SpeechActivity> screen = Robolectric.buildActivity(SpeechActivity.class).setup();
        TextView selected = screen.get().findViewById(R.id.selected_rate);
        assertEquals("Fast", selected.getText().toString());
        screen.get().findViewById(R.id.slow).performClick();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // As on the language screen, the second tap shuts down the first tap's engine. It then
        // saves "very_slow" and shows "Very Slow".
        screen.get().findViewById(R.id.very_slow).performClick();
        assertTrue(shadowOf(first).isShutdown());
        assertEquals("very_slow", pref.getString("rate", null));
        assertEquals("Very Slow", selected.getText().toString());
        assertEquals("You have selected very slow speech rate", engineReady().getLastSpokenText());
        screen.destroy();
        // Destroying the screen shuts down the engine made by the last tap.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }
}
