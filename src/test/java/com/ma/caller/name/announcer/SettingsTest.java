/*
 * Drives the main page and the settings screens it opens, checking both what is saved in the
 * MyPref preferences and which drawable each control shows. Most steps tap a main-page button,
 * wait for the click sound with soundEnds, and then build the next started activity with next. The
 * tests cover the on/off status, the caller and SMS option switches, repeat count, delay, ringtone
 * and volume. They also cover the exit dialog, whose quit path ends the process through
 * System.exit.
 */
package com.ma.caller.name.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends HostTest {

    /**
     * Returns the resource id a drawable was created from, so pictures can be compared by id
     * rather than by pixels.
     */
    static int picture(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void launchShowsTheSavedStatus() throws Exception {
        pref.edit().putString("Status", "on").commit();
        Button onOff = launch().findViewById(R.id.on_off_btn);
        // The saved Status "on" shows up both in the button's tag and in its background picture.
        assertEquals("on", onOff.getTag());
        assertEquals(R.drawable.on_btn, picture(onOff.getBackground()));
    }

    @Test
    public void onOffFlipsTheStatus() throws Exception {
        Button onOff = launch().findViewById(R.id.on_off_btn);
        // With no Status saved, the button starts as "off". Each tap then flips it, saves the new
        // value and swaps the picture.
        assertEquals("off", onOff.getTag());
        onOff.performClick();
        assertEquals("on", pref.getString("Status", null));
        assertEquals(R.drawable.on_btn, picture(onOff.getBackground()));
        onOff.performClick();
        assertEquals("off", pref.getString("Status", null));
        assertEquals("off", onOff.getTag());
        assertEquals(R.drawable.off_btn, picture(onOff.getBackground()));
    }

    @Test
    public void optionShowsItsPictureAfterTheClickSoundAndItsPictureToggles() throws Exception {
        Activity main = launch();
        ImageView option = main.findViewById(R.id.option_name);
        // The caller-name button shows its choice in the shared option_name image, starting
        // unchecked. Tapping that image turns the switch on and swaps to the checked picture.
        main.findViewById(R.id.caller_name_btn).performClick();
        soundEnds();
        assertEquals(R.drawable.speak_caller_name_uncheck, picture(option.getDrawable()));
        option.performClick();
        assertTrue(pref.getBoolean("callerNameSwitch", false));
        assertEquals(R.drawable.speak_caller_name_check, picture(option.getDrawable()));
    }

    @Test
    public void senderAndContentSwitchesExcludeEachOther() throws Exception {
        Activity main = launch();
        View option = main.findViewById(R.id.option_name);
        main.findViewById(R.id.sms_name_btn).performClick();
        soundEnds();
        // Turning the content switch on clears the sender switch, so at most one of them is on.
        // Tapping content again turns it off and leaves sender off too.
        option.performClick();
        assertTrue(pref.getBoolean("smsSenderSwitch", false));
        main.findViewById(R.id.sms_content_btn).performClick();
        soundEnds();
        option.performClick();
        assertTrue(pref.getBoolean("smsContentSwitch", false));
        assertFalse(pref.getBoolean("smsSenderSwitch", true));
        option.performClick();
        assertFalse(pref.getBoolean("smsContentSwitch", true));
        assertFalse(pref.getBoolean("smsSenderSwitch", true));
    }

    @Test
    public void repeatSavesThePickedCount() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.repeat_btn).performClick();
        soundEnds();
        RepeatActivity repeat = next(main, RepeatActivity.class);
        repeat.findViewById(R.id.repeat_three).performClick();
        // Done saves the picked count at once, but the screen closes only after the click sound
        // has played.
        repeat.findViewById(R.id.done_btn).performClick();
        assertEquals(3, pref.getInt("repeat", 0));
        soundEnds();
        assertTrue(repeat.isFinishing());
    }

    @Test
    public void delaySavesThePickedMilliseconds() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.delay_btn).performClick();
        soundEnds();
        DelayActivity delay = next(main, DelayActivity.class);
        delay.findViewById(R.id.delay_four).performClick();
        delay.findViewById(R.id.done_btn).performClick();
        // The button delay_four stores 5000 ms.
        assertEquals(5000, pref.getInt("delay", 0));
    }

    @Test
    public void doneWithNothingPickedKeepsTheOldValueAndCancelSavesNothing() {
        pref.edit().putInt("delay", 4000).putInt("repeat", 2).commit();
        DelayActivity delay = Robolectric.buildActivity(DelayActivity.class).setup().get();
        // Done with nothing picked leaves the saved 4000 unchanged.
        delay.findViewById(R.id.done_btn).performClick();
        assertEquals(4000, pref.getInt("delay", 0));
        RepeatActivity repeat = Robolectric.buildActivity(RepeatActivity.class).setup().get();
        repeat.findViewById(R.id.repeat_five).performClick();
        // Cancel discards the pick of five and keeps the saved 2.
        repeat.findViewById(R.id.cancel_btn).performClick();
        soundEnds();
        assertTrue(repeat.isFinishing());
        assertEquals(2, pref.getInt("repeat", 0));
    }

    @Test
    public void pickedRingtoneBecomesTheDefault() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.ringtone_btn).performClick();
        soundEnds();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The picker's result is fed back to the main page. It must save the picked sound as the
        // system's default ringtone.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void volumeScreenSetsTheMusicVolume() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.volume_btn).performClick();
        soundEnds();
        VolumeActivity volume = next(main, VolumeActivity.class);
        AudioManager audio = volume.getSystemService(AudioManager.class);
        SeekBar bar = volume.findViewById(R.id.volume_bar);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        // setProgress from code reaches the listener just as a drag would, so the music stream
        // follows it to 3.
        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Runs the step and asserts that it ended the process with status 0. */
    static void assertExits(Runnable step) {
        // This security manager lets every permission check pass, so installing it and running the
        // step are not refused. Only an exit is turned into an exception carrying its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
            // fail throws an AssertionError, not a SecurityException. It therefore passes through
            // the catch and fails the test when no exit happened.
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The security manager is removed even on failure, so later tests run without it.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void backOpensTheExitDialogAndQuitEndsTheApp() throws Exception {
        Activity main = launch();
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The exit dialog's negative and neutral buttons carry these labels. The positive button
        // quits.
        assertEquals("Rate Us", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("More Apps", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertExits(() -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The quit click runs through the dialog's handler, so idle is what actually reaches
            // the exit.
            idle();
        });
        assertTrue(main.isFinishing());
        Activity again = launch();
        // On a fresh launch, the first back press opens the dialog again. The second back press
        // exits with status 0 directly.
        again.onBackPressed();
        assertExits(again::onBackPressed);
    }
}
