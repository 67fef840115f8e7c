/*
 * Drives the announcement path end to end. It sends phone-state and SMS broadcasts, or starts
 * MyService directly with call and SMS intents. It then checks what the speech engine said, at
 * what rate, how often, and when engines and the repeat timer are shut down or cancelled. For
 * broadcasts, the test builds the service from the start intent the broadcast produced, then fires
 * the engine's ready callback through engineReady. Only after that is the spoken text read.
 * Settings go through the shared pref before each start, because the service reads them when it
 * handles a start command.
 */
package com.ma.caller.name.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

public class AnnouncementTest extends HostTest {

    /**
     * After sending the broadcast, idle runs the delivery queued on the main looper. Without it,
     * the checks that follow would see nothing from the receiver.
     */
    void phoneState(String state, String number) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
    }

    /** A GSM SMS-DELIVER PDU from the number, with the text in UCS-2. */
    static byte[] pdu(String number, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        // The address length counts digits, not bytes. "5550101" gives 7, even though its digits
        // fill 4 bytes.
        pdu.write(number.length());
        pdu.write(0x81);
        // An odd digit count is padded with F so the digits split into whole pairs. "5550101"
        // becomes "5550101F".
        String digits = number.length() % 2 == 0 ? number : number + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written with its two digits swapped, as semi-octets. "55", "50", "10"
            // and "1F" become 0x55, 0x05, 0x01 and 0xF1.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0);
        pdu.write(8);
        pdu.writeBytes(new byte[] { 0x62, 0x21, 0x21, 0, 0, 0, 0 });
        // UTF-16BE gives two bytes per character here, so "noon" becomes 8 bytes. The length byte
        // counts bytes, not characters. write keeps only the low 8 bits, so a part fits in the
        // single length byte only up to 127 characters.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /** Receives an SMS from the number, made of one PDU for each part of the text. */
    void sms(String number, String... parts) {
        // Each part becomes its own PDU in the "pdus" array. The test at
        // smsFromAContactIsAnnouncedWithItsText expects the parts to be joined in order, so "Lunch
        // at " and "noon" are read as "Lunch at noon".
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(number, parts[i]);
        }
        context.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", pdus));
        idle();
    }

    /** Builds and starts the service from the intent that a receiver started last. */
    ServiceController<MyService> startedService() {
        // getNextStartedService removes the intent it returns, so each broadcast's start can be
        // consumed only once. The other tests rely on it returning null to show that nothing was
        // started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1. Tests that send more commands to the
        // same service raise the id each time.
        return Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
    }

    /**
     * This intent reaches the service directly, skipping the phone-state receiver. So filters on
     * numbers and contacts play no part; only the service's own checks apply.
     */
    static Intent call(String name) {
        return new Intent(RuntimeEnvironment.getApplication(), MyService.class).putExtra("CALL", true)
                .putExtra("name", name);
    }

    /** What the engine said last, once a thread that speaks has had up to five seconds. */
    static String spoken(ShadowTextToSpeech engine) throws InterruptedException {
        // The loop polls at most 50 times with 100 ms between polls, which is about five seconds.
        // It returns null if nothing was spoken by then.
        for (int i = 0; i < 50 && engine.getLastSpokenText() == null; i++) {
            Thread.sleep(100);
        }
        return engine.getLastSpokenText();
    }

    @Test
    public void ringingCallFromAContactIsAnnouncedByNameAndOffhookStopsIt() throws InterruptedException {
        contacts("Ann", "5550101", "Bob", "5550102");
        pref.edit().putBoolean("callerNameSwitch", true).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550102");
        startedService();
        long start = System.nanoTime();
        ShadowTextToSpeech engine = engineReady();
        // If creating the service and firing onInit both return in under a second, the speaking
        // cannot be blocking the main thread. That is why the spoken text is then polled with
        // spoken rather than read at once.
        assertTrue("the main thread waits", System.nanoTime() - start < 1_000_000_000L);
        assertEquals("Bob is calling you", spoken(engine));
        // An off-hook state for the same number must stop the service. The stop is read back as
        // the next stopped-service intent.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550102");
        assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void listedCallerIsSkippedAndAnUnknownNumberIsAnnouncedAsUnknown() {
        contacts("Ann", "5550101", "Bob", "5550102");
        // Pref keys "0", "1" and so on hold the names on the filter list. A call from Bob
        // (5550102) is therefore skipped before any service is started.
        pref.edit().putBoolean("callerNameSwitch", true).putString("0", "Ann").putString("1", "Bob")
                .commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550102");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // 5550199 matches no contact, so the announcement falls back to the unknown-number
        // sentence.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550199");
        startedService();
        assertEquals("You have a call from unknown number", engineReady().getLastSpokenText());
    }

    @Test
    public void silentOrVibratingRingerOrCallerNameOffMeansNoSpeech() {
        pref.edit().putBoolean("callerNameSwitch", true).commit();
        for (int mode : new int[] { AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE }) {
            ServiceController<MyService> service = Robolectric.buildService(MyService.class, call("Ann")).create();
            // The ringer mode is set after onCreate but before the start command. So the check
            // that suppresses speech must run while the command is handled. The assertion shows
            // that no engine was created at all.
            service.get().getSystemService(AudioManager.class).setRingerMode(mode);
            service.startCommand(0, 1);
            assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        }
        // With the caller-name switch off, even a normal ringer produces no engine.
        pref.edit().putBoolean("callerNameSwitch", false).commit();
        Robolectric.buildService(MyService.class, call("Ann")).create().startCommand(0, 1);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void eachSpeechRateMapsToItsEngineRate() {
        pref.edit().putBoolean("callerNameSwitch", true).commit();
        String[] rates = { "very_slow", "slow", "normal", "fast", "very_fast" };
        // These are the expected values at the same index as each rate name. For example, "fast"
        // must reach the engine as 150, and "normal" as 100.
        int[] percent = { 10, 50, 100, 150, 200 };
        for (int i = 0; i < rates.length; i++) {
            pref.edit().putString("rate", rates[i]).commit();
            Robolectric.buildService(MyService.class, call("Unknown")).create().startCommand(0, 1);
            engineReady();
            // The rate is read from TextToSpeech's private mParams Bundle. Its KEY_PARAM_RATE
            // entry holds the rate as a percent of normal speed.
            Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
            assertEquals(rates[i], percent[i], params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        }
    }

    ServiceController<MyService> repeatingCall() {
        // Three repeats with 2000 ms between them. The service reads both values when it starts.
        pref.edit().putBoolean("callerNameSwitch", true).putInt("repeat", 3).putInt("delay", 2000).commit();
        ServiceController<MyService> service =
                Robolectric.buildService(MyService.class, call("Ann")).create().startCommand(0, 1);
        engineReady();
        return service;
    }

    @Test
    public void repeatsSpeakOnEachTickUntilCloseCancelsThem() {
        ServiceController<MyService> service = repeatingCall();
        ShadowCountDownTimer timer = shadowOf(service.get().timerLoading);
        // The timer runs for repeat × delay plus 100 ms: 3 × 2000 + 100 = 6100 ms, ticking every
        // 2000 ms.
        assertEquals(3 * 2000 + 100, timer.getMillisInFuture());
        assertEquals(2000, timer.getCountDownInterval());
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The timer is driven by hand with the times left that a real countdown would pass. Each
        // tick speaks once, so two ticks give two copies of the sentence.
        timer.invokeTick(4100);
        timer.invokeTick(2100);
        assertEquals(Collections.nCopies(2, "Ann is calling you"), engine.getSpokenTextList());
        // A start command carrying the "close" extra, with the next start id 2, must cancel the
        // running timer.
        service.withIntent(new Intent(context, MyService.class).putExtra("close", true)).startCommand(0, 2);
        assertTrue(timer.isCancelled());
    }

    @Test
    public void anAnsweredCallThatEndsAHangUpWhileRingingOrTheServiceStoppingCancelsTheRepeats() {
        ServiceController<MyService> service = repeatingCall();
        ShadowCountDownTimer timer = shadowOf(service.get().timerLoading);
        ShadowTelephonyManager phone = shadowOf(service.get().getSystemService(TelephonyManager.class));
        // An answered call alone keeps the repeats going. Only the change from off-hook to idle,
        // meaning the call has ended, cancels them.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(timer.isCancelled());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(timer.isCancelled());

        service = repeatingCall();
        timer = shadowOf(service.get().timerLoading);
        phone = shadowOf(service.get().getSystemService(TelephonyManager.class));
        // The second case covers ringing followed by idle, a call that ends without being
        // answered.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(timer.isCancelled());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(timer.isCancelled());

        // The third case destroys the service without any phone-state change; onDestroy alone must
        // cancel the timer.
        timer = shadowOf(repeatingCall().destroy().get().timerLoading);
        assertTrue(timer.isCancelled());
    }

    @Test
    public void eachNewAnnouncementShutsDownTheEngineItReplaces() {
        pref.edit().putBoolean("callerNameSwitch", true).putBoolean("smsSenderSwitch", true).commit();
        ServiceController<MyService> service =
                Robolectric.buildService(MyService.class, call("Unknown")).create().startCommand(0, 1);
        TextToSpeech callEngine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A second call start, on the same service with the next start id, must shut down the
        // engine made for the first call. The same is then checked for two SMS starts.
        service.withIntent(call("Unknown")).startCommand(0, 2);
        assertTrue(shadowOf(callEngine).isShutdown());
        Intent sms = new Intent(context, MyService.class).putExtra("SMS", true).putExtra("name", "Ann");
        service.withIntent(sms).startCommand(0, 3);
        TextToSpeech smsEngine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        service.withIntent(sms).startCommand(0, 4);
        assertTrue(shadowOf(smsEngine).isShutdown());
        // Only the sender switch is on, so the SMS sentence has no message part.
        assertEquals("You have a new message from Ann", engineReady().getLastSpokenText());
    }

    @Test
    public void smsFromAContactIsAnnouncedWithItsText() {
        contacts("Ann", "5550101");
        // SMS announcements need Status "on". With the content switch on, the message text is
        // added after the sender's name. The expected string is compared character for character.
        pref.edit().putString("Status", "on").putBoolean("smsContentSwitch", true).commit();
        sms("5550101", "Lunch at ", "noon");
        startedService();
        assertEquals("You have a new message from Ann, , and the message is Lunch at noon",
                engineReady().getLastSpokenText());
    }

    @Test
    public void smsIsAnnouncedOnlyWithStatusOnAndFromAnUnlistedSender() {
        contacts("Ann", "5550101");
        pref.edit().putBoolean("smsSenderSwitch", true).commit();
        sms("5550101", "Hi");
        // Without Status "on", the SMS starts no service even though the sender switch is set.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        pref.edit().putString("Status", "on").commit();
        sms("5550101", "Hi");
        startedService();
        assertEquals("You have a new message from Ann", engineReady().getLastSpokenText());
        // Once Ann is on the filter list under key "0", her messages stop starting the service.
        pref.edit().putString("0", "Ann").commit();
        sms("5550101", "Hi");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void broadcastPhoneStatesRaisesTheVolumesSpeaksTheCallFiveTimesAndPutsTheVolumesBack() {
        AudioManager audio = context.getSystemService(AudioManager.class);
        // Ring volume 2 and music volume 3 are the values the screen must restore when it is
        // destroyed.
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Intent intent = new Intent(context, BroadcastPhoneStates.class).putExtra("CALL", true)
                .putExtra("name", "Ann");
        ActivityController<BroadcastPhoneStates> screen =
                Robolectric.buildActivity(BroadcastPhoneStates.class, intent).setup();
        audio = screen.get().getSystemService(AudioManager.class);
        // Starting the screen raises music to its maximum and ring to 5, then speaks the call
        // sentence five times.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(Collections.nCopies(5, "Ann is calling you"), engineReady().getSpokenTextList());
        screen.destroy();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
