package com.ma.caller.name.announcer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.view.Window;
import android.widget.TabHost;

import com.android.providers.contacts.ContactsProvider;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowViewGroup;

/** The host set-up that the tests share: the click sound, the contacts database, the speech engine. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test starts with this file empty. Tests write to it directly to set the app's state.
     */
    final SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    @Before
    public void clickSoundIsKnown() {
        // Every media source reports a 100 ms duration and no preparation delay, so a click sound
        // has a known end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Starts the launcher activity that the manifest names, as the phone's launcher does. */
    Activity launch() throws ClassNotFoundException {
        // This is null if the manifest names no launcher activity, and then the next line throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Runs what is posted to the main thread, as the phone's main loop would. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the click sound that a tap started play to its end. */
    static void soundEnds() {
        // 200 ms is longer than the 100 ms given to every sound, so the sound has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Puts contacts, given as name and number pairs, into the phone's contacts database. */
    void contacts(String... nameAndNumber) {
        // Registers a working contacts provider under the contacts authority, so queries made by
        // the app find the inserted rows.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // The arguments come in name and number pairs. An odd count throws on the missing number.
        for (int i = 0; i < nameAndNumber.length; i += 2) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.DISPLAY_NAME, nameAndNumber[i]);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, nameAndNumber[i + 1]);
            context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
        }
    }

    /** The speech engine made last, once it has told its listener that it is ready. */
    static ShadowTextToSpeech engineReady() {
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test engine never reports readiness by itself. This call makes the app's listener
        // run with SUCCESS.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    /** The activity that the given one started last, built and set going as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Taking the intent removes it, so the next call returns the activity started after this
        // one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Starts a tab's activity as the system would, and hands its window to the TabHost. */
    @Implements(LocalActivityManager.class)
    public static class TabActivities {
        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume()
                    .get().getWindow();
        }
    }
}
