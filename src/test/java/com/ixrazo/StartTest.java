/*
 * Covers the launch path. SplashActivity loads an ad from StubBackend, shows a countdown ending in
 * a skip label, and then hands over to WelcomeActivity on the first start and to MainActivity
 * after that. The first-start flag is read through SharePreferenceUtils. The server is started
 * once for the class. One test holds the StubServer class lock so that no reply arrives before the
 * six-second splash timer runs out. Another test swipes past the last of the four guide pages.
 */
package com.ixrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.SplashActivity;
import com.ixrazo.activity.WelcomeActivity;
import com.ixrazo.utils.SharePreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.view.ViewPager;

/** Start: the splash ad and its countdown, the guide pages on the first start, the main screen later. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void backend() {
        // Started once for the class; these tests reload no data and rely on the default ad.
        StubBackend.start();
    }

    @Test
    public void splashShowsAdAndSkipOpensGuideThenMain() {
        final SplashActivity splash = Ui.start(SplashActivity.class, new Intent());
        final ImageView ad = (ImageView) splash.findViewById(R.id.ad_iv);
        // The ad's click listener serves as the sign that the ad reply has been handled.
        Ui.waitFor(() -> ad.hasOnClickListeners());
        assertTrue(((TextView) splash.findViewById(R.id.start_tv)).getText().toString().endsWith(" | 跳过"));

        Ui.click(splash, R.id.start_tv);
        Intent next = Ui.nextStarted(splash);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A second splash in the same test must go to MainActivity, so skipping the first time
        // must have recorded that the first start is over.
        SplashActivity again = Ui.start(SplashActivity.class, new Intent());
        Ui.click(again, R.id.start_tv);
        assertEquals(MainActivity.class.getName(), Ui.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void tappedAdOfTypeTwoOpensItsGoodsPage() {
        // Marks the first start as done, so leaving the splash goes to MainActivity instead of the
        // guide.
        SharePreferenceUtils.setFirstStart(org.robolectric.RuntimeEnvironment.getApplication(), false);
        final SplashActivity splash = Ui.start(SplashActivity.class, new Intent());
        final ImageView ad = (ImageView) splash.findViewById(R.id.ad_iv);
        Ui.waitFor(() -> ad.hasOnClickListeners());
        ad.performClick();
        // Advances the paused main looper by seven seconds, past the six-second splash timer, so
        // the delayed start fires.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(7, java.util.concurrent.TimeUnit.SECONDS);
        Intent main = Ui.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The ad's target travels in the intent to MainActivity, which must then open
        // GoodsDetailActivity with goods_id "1" from the default ad of type two.
        MainActivity m = Ui.start(MainActivity.class, main);
        Intent goods = Ui.nextStarted(m);
        assertEquals("com.ixrazo.activity.GoodsDetailActivity", goods.getComponent().getClassName());
        assertEquals("1", goods.getStringExtra("goods_id"));
    }

    @Test
    public void adNotAnsweredInSixSecondsOpensTheNextScreenOnce() {
        SplashActivity splash;
        // the stand-in holds its replies, as a slow network would, until the six seconds are over
        synchronized (server.StubServer.class) {
            splash = Ui.start(SplashActivity.class, new Intent());
            // Seven seconds of looper time pass while no reply can arrive, so only the timeout
            // path can open the next screen.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(7, java.util.concurrent.TimeUnit.SECONDS);
        }
        assertEquals(WelcomeActivity.class.getName(), Ui.nextStarted(splash).getComponent().getClassName());
        // A null here shows that only one start was recorded, not a second one from the timer and
        // the reply together.
        assertNull(Ui.nextStarted(splash));
    }

    @Test
    public void swipingPastTheLastGuidePageOpensMain() {
        WelcomeActivity welcome = Ui.start(WelcomeActivity.class, new Intent());
        ViewPager vp = (ViewPager) welcome.findViewById(R.id.vp);
        // Index 3 is the last of the four guide pages; false skips the scroll animation so the
        // page is current at once.
        vp.setCurrentItem(3, false);
        int w = welcome.getResources().getDisplayMetrics().widthPixels;
        // A fast drag from the right edge to x 0 asks the pager to go past its last page, which
        // must start MainActivity.
        vp.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w - 1, 100, 0));
        vp.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 100, 0));
        assertEquals(MainActivity.class.getName(), Ui.nextStarted(welcome).getComponent().getClassName());
    }
}
