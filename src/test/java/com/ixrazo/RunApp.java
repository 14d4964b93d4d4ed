/*
 * Walks the app from the splash screen through the guide pages to each main tab, as a user would,
 * against StubBackend. It prints a "reached" line for each screen instead of asserting. Each step
 * calls Ui.settle() so asynchronous replies arrive before the next view is read. Robolectric only
 * records activity starts, so each next screen is built from the Intent the previous one fired.
 */
package com.ixrazo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.SplashActivity;
import com.ixrazo.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app here: the backend stand-in, then the launcher under Robolectric, going on as a user would
 * (skip the ad, swipe through the guide, open each tab) and printing each screen it reaches.
 * Run with `mvn test -Dtest=RunApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    private static void reached(Activity a, String what) {
        System.out.println("reached " + a.getClass().getSimpleName() + ": " + what);
    }

    @Test
    public void run() {
        // Only starts the server; unlike the other tests it does not reload the backend data.
        StubBackend.start();
        SplashActivity splash = Ui.start(SplashActivity.class, new Intent());
        Ui.settle();
        reached(splash, ((TextView) splash.findViewById(R.id.start_tv)).getText().toString());
        Ui.click(splash, R.id.start_tv);

        // The Intent the splash recorded is replayed to build the guide screen, because
        // Robolectric does not launch started activities itself.
        WelcomeActivity welcome = Ui.start(WelcomeActivity.class, Ui.nextStarted(splash));
        ViewPager vp = (ViewPager) welcome.findViewById(R.id.vp);
        for (int i = 0; i < 4; i++) {
            vp.setCurrentItem(i, false);
            reached(welcome, "guide page " + (i + 1));
        }
        int w = welcome.getResources().getDisplayMetrics().widthPixels;
        // A swipe from the right edge (w - 1) to x 0 within 10 ms, on the last guide page, is what
        // opens MainActivity, as StartTest asserts too.
        vp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w - 1, 100, 0));
        vp.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 100, 0));

        MainActivity main = Ui.start(MainActivity.class, Ui.nextStarted(welcome));
        Ui.settle();
        reached(main, "home tab");
        Ui.click(main, R.id.line_mainActivity_category);
        Ui.settle();
        reached(main, "category tab");
        // getShopPoint() is called directly after logging in so the badge is fetched again with
        // the new session.
        Ui.login("13800000000", "123456");
        main.getShopPoint();
        Ui.settle();
        TextView badge = (TextView) main.findViewById(R.id.tv_mainActivity_shopPoint);
        Ui.click(main, R.id.line_mainActivity_shopCar);
        Ui.settle();
        // The badge can still be hidden if no reply arrived or the cart is empty, so its state is
        // printed rather than asserted.
        reached(main, "cart tab, badge " + (badge.getVisibility() == View.VISIBLE ? badge.getText() : "hidden"));
        Ui.click(main, R.id.line_mainActivity_mime);
        Ui.settle();
        reached(main, "mine tab");
    }
}
