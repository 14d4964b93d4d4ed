/*
 * Checks where a lower home banner leads. A helper seeds one ad in the ad_down slot with the
 * caller's type fields, starts MainActivity, waits for the banner's pager to show a page, taps it
 * and returns the intent that was started. Type 1 with a link opens BinnerDetailActivity; its
 * WebView loads the link, takes the page title and exposes a UserShare bridge. Type 3 with value
 * nine opens HappyListActivity, whose countdown text must stop changing once the activity is
 * destroyed.
 */
package com.ixrazo.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.BinnerDetailActivity;
import com.ixrazo.activity.HappyListActivity;
import com.ixrazo.activity.MainActivity;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** A home banner opens its H5 page (or the screen its value names); the page loads the link and can share. */
@RunWith(RobolectricTestRunner.class)
public class BannerPageTest {
    /**
     * The ad's link, checked both as the intent extra and as the URL the WebView loads.
     */
    private static final String LINK = "http://www.store.example/index.php/Mobile/Goods/goodsDetail/id/5.html";

    @Before
    public void backend() {
        StubBackend.reset();
    }

    private static Intent tapLowerBanner(String ad) {
        // The caller's JSON fragment supplies type, ad_link and value, which decide the target
        // screen.
        StubBackend.seed("{\"ads\":[{\"ad_id\":4,\"position\":\"ad_down\",\"ad_name\":\"专题\",\"ad_code\":\"/img/banner3.png\"," + ad + "}]}");
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        // The banner widget holds its ViewPager as its first child.
        final ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_home_down)).getChildAt(0);
        // Pages appear only after the ads load, so the tap waits for them.
        Ui.waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        return Ui.nextStarted(main);
    }

    @Test
    public void bannerLinkOpensTheH5PageWhichLoadsItAndShares() throws Exception {
        Intent open = tapLowerBanner("\"type\":\"1\",\"ad_link\":\"" + LINK + "\",\"value\":\"\"");
        assertEquals(BinnerDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(LINK, open.getStringExtra("link"));

        BinnerDetailActivity page = Ui.start(BinnerDetailActivity.class, open);
        WebView web = (WebView) page.findViewById(R.id.web_binnerDetail);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(LINK, shadow.getLastLoadedUrl());
        // Robolectric's WebView fetches nothing, so the chrome client's title callback is fired by
        // hand; the screen copies the title into its label.
        shadow.getWebChromeClient().onReceivedTitle(web, "智能电饭煲 4L");
        assertEquals("智能电饭煲 4L", ((TextView) page.findViewById(R.id.tv_forgetAc_title)).getText().toString());

        // the page's share button calls the bridge, which hands the page's share data to ShareSDK
        Object bridge = shadow.getJavascriptInterface("UserShare");
        // The bridge is reached by reflection, and setAccessible lets the call through whatever
        // access its class has.
        Method share = bridge.getClass().getMethod("share", String.class);
        share.setAccessible(true);
        // Passes share data with an empty logo_url; the test passes if invoking the bridge and
        // settling throw nothing.
        share.invoke(bridge, "{\"share_title\":\"电饭煲\",\"share_desc\":\"好用\",\"share_link\":\"" + LINK + "\",\"logo_url\":\"\"}");
        Ui.settle();
    }

    @Test
    public void bannerNamingTheNineYuanDrawOpensItsListWhoseCountdownsStopWhenLeft() {
        Intent open = tapLowerBanner("\"type\":\"3\",\"ad_link\":\"\",\"value\":\"nine\"");
        assertEquals(HappyListActivity.class.getName(), open.getComponent().getClassName());

        // Built through a controller so the activity can be taken through pause, stop and destroy.
        ActivityController<HappyListActivity> list = Robolectric.buildActivity(HappyListActivity.class, open).setup();
        // Takes the countdown view from the first row of the list.
        TextView left = (TextView) Screen.row((RecyclerView) list.get().findViewById(R.id.recycleview), 0).findViewById(R.id.date_tv);
        String shown = left.getText().toString();
        assertTrue(shown.startsWith("剩余"));
        list.pause().stop().destroy();
        // Three seconds of main-looper time would advance a running countdown, so the text must
        // stay as it was.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(shown, left.getText().toString());
    }
}
