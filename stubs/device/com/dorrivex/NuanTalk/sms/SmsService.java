/*
 * Stand-in for the phone's SMS service, which Robolectric, the app's host, lacks: without it
 * SmsManager.divideMessage fails ("Sms is not supported"). This shadow of SmsManager, registered for
 * every run in robolectric.properties, splits a text with the framework's own
 * SmsMessage.fragmentText and, besides what the host's ShadowSmsManager records, keeps every text
 * sent; sent() lists them as "number:text" in the order they went out.
 */
package com.dorrivex.NuanTalk.sms;

import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

@Implements(SmsManager.class)
public class SmsService extends ShadowSmsManager {

    private static final List<String> sent = new ArrayList<>();

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        return SmsMessage.fragmentText(text);
    }

    @Implementation
    @Override
    protected void sendTextMessage(String to, String center, String text, PendingIntent sentIntent, PendingIntent delivered) {
        super.sendTextMessage(to, center, text, sentIntent, delivered);
        synchronized (sent) {
            sent.add(to + ":" + text);
        }
    }

    /** The texts sent since the test began. */
    public static List<String> sent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    @Resetter
    public static void reset() {
        ShadowSmsManager.reset();
        synchronized (sent) {
            sent.clear();
        }
    }
}
