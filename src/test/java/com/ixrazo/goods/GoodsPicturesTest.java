/*
 * Robolectric test of the full-screen gallery, with StubBackend reset before it. The test taps the
 * gallery picture in view on the goods page and checks that PictureViewerActivity gets all three
 * images and opens on the tapped one. It then pages to the third picture, checking that the
 * indicator dots follow, double-taps it to zoom and single-taps it to close the viewer. Small
 * helpers read an indicator dot's drawable, read an image's horizontal scale and send a touch at a
 * fixed point.
 */
package com.ixrazo.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.GoodsDetailActivity;
import com.ixrazo.activity.PictureViewerActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gallery full screen, opened at the tapped picture, paged and zoomed. */
@RunWith(RobolectricTestRunner.class)
public class GoodsPicturesTest {
    @Before
    public void backend() {
        StubBackend.reset();
    }

    private static int dot(PictureViewerActivity p, int i) {
        // The dot's state is read from the resource its drawable was created from: focused or
        // plain.
        ImageView d = (ImageView) ((ViewGroup) p.findViewById(R.id.line_pictureViewActivity)).getChildAt(i);
        return shadowOf(d.getDrawable()).getCreatedFromResId();
    }

    private static float scale(ImageView v) {
        float[] m = new float[9];
        // MSCALE_X of the image matrix is the horizontal scale the PhotoView applies.
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    private static void touch(View v, long down, long at, int action) {
        // Every event lands at (100, 100) with no meta state; the caller's own down time ties a
        // down to its up.
        MotionEvent e = MotionEvent.obtain(down, at, action, 100, 100, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void tappedGalleryPictureOpensFullScreenThenPagesAndZooms() {
        GoodsDetailActivity a = GoodsPage.open("1");
        ViewPager banner = (ViewPager) ((ViewGroup) a.findViewById(R.id.banner_goodsDetail)).getChildAt(0);
        // Moves to the next page without animation, then lays the screen out so each page view has
        // a left edge to compare.
        banner.setCurrentItem(banner.getCurrentItem() + 1, false);
        GoodsPage.layout(a.getWindow().getDecorView());
        for (int i = 0; i < banner.getChildCount(); i++)
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) banner.getChildAt(i).performClick();
        Intent shown = GoodsPage.next(a);
        assertEquals(PictureViewerActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(3, shown.getStringArrayListExtra("imgs").size());

        final PictureViewerActivity p = Ui.start(PictureViewerActivity.class, shown);
        ViewPager pager = (ViewPager) p.findViewById(R.id.vp_pictureView);
        // The viewer opens on index 1, the picture that was tapped.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.mipmap.ic_page_indicator_focused, dot(p, 1));
        // Paging moves the focused dot from 1 to 2.
        pager.setCurrentItem(2);
        assertEquals(R.mipmap.ic_page_indicator_focused, dot(p, 2));
        assertEquals(R.mipmap.ic_page_indicator, dot(p, 1));

        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        final View pb = page.getView().findViewById(R.id.pb_pictureViewerFragment);
        final PhotoView photo = (PhotoView) page.getView().findViewById(R.id.img_pictureViewerFragment);
        // The spinner goes away once the picture has loaded; scaling before that would measure
        // nothing.
        Ui.waitFor(() -> pb.getVisibility() == View.GONE);
        GoodsPage.layout(p.getWindow().getDecorView());
        // The scale after layout is the fit-to-screen baseline that the zoom is compared against.
        float fit = scale(photo);
        long t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart form a double tap, which is expected to zoom to 2.5 times the fit
        // scale.
        touch(photo, t, t, MotionEvent.ACTION_DOWN);
        touch(photo, t, t + 50, MotionEvent.ACTION_UP);
        touch(photo, t + 150, t + 150, MotionEvent.ACTION_DOWN);
        touch(photo, t + 150, t + 200, MotionEvent.ACTION_UP);
        assertEquals(fit * 2.5f, scale(photo), 0.01f);

        t = SystemClock.uptimeMillis();
        touch(photo, t, t, MotionEvent.ACTION_DOWN);
        touch(photo, t, t + 50, MotionEvent.ACTION_UP);
        // After one tap, idling 500 ms goes past the double-tap wait, so the tap counts as a
        // single tap and closes the viewer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(p.isFinishing());
    }
}
