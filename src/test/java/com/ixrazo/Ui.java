/*
 * Starts activities, clicks views and logs in through the real login screen for the tests. Waiting
 * works by alternating short sleeps with idling the paused main looper, so replies posted from
 * ConnUtils' background threads get delivered. waitFor polls a condition for up to ten seconds.
 * settle has no condition and simply pumps for 1.5 seconds.
 */
package com.ixrazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Runs the main looper while ConnUtils' threads talk to the stand-in, as a user waiting on a screen would. */
public class Ui {
    /**
     * The condition is checked before each sleep, so one that is already true returns without
     * idling; otherwise the loop sleeps 20 ms, runs the posted messages and tries again until the
     * ten seconds are up.
     */
    public static void waitFor(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets the replies of the requests in flight arrive (each ConnUtils call also starts an update check). */
    public static void settle() {
        // A fixed 1.5-second window for cases with no visible condition to wait on; a reply that
        // takes longer is missed.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Each call takes the next recorded start, so repeated calls go through the starts in order
     * and return null once none are left.
     */
    public static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be looked up at once.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in through the login screen, as a user does. */
    public static void login(String phone, String password) {
        final android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        com.ixrazo.activity.MainLoginActivity login = start(com.ixrazo.activity.MainLoginActivity.class, new Intent());
        ((android.widget.EditText) login.findViewById(R.id.edit_login_phone)).setText(phone);
        ((android.widget.EditText) login.findViewById(R.id.edit_login_password)).setText(password);
        click(login, R.id.tv_login_login);
        // The login counts as done once the stored user id is no longer -1, the value read when no
        // user is stored.
        waitFor(() -> com.ixrazo.utils.SharePreferenceUtils.getUserId(ctx) != -1);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        // The click's handler may post work, so the looper is idled once to run it before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
