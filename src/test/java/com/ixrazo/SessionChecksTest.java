/*
 * Exercises ConnUtils.checkToken through screens that send requests. StubBackend is steered with
 * stub.* system properties to report a newer version or a stop message, and the tests then look
 * for the BaseDialog that appears. A separate local HttpServer covers a 403 reply that has no data
 * object. Reseeding the users gives the stored login a token the backend no longer holds, so the
 * screen shows a toast, finishes and opens login. The properties are JVM-wide, so they are cleared
 * after every test to keep one test's reply out of the next.
 */
package com.ixrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.ixrazo.activity.CheckOrderActivity;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.MainLoginActivity;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.views.BaseDialog;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** ConnUtils.checkToken on every reply: the update dialog, the stop dialog and a login that is no longer valid. */
@RunWith(RobolectricTestRunner.class)
public class SessionChecksTest {
    @Before
    public void backend() {
        StubBackend.reset();
    }

    @After
    public void clearSettings() {
        System.clearProperty("stub.androidVersion");
        System.clearProperty("stub.stopMsg");
    }

    /**
     * ShadowDialog keeps every dialog shown in the test, dismissed ones included, so only a
     * BaseDialog still showing is returned; the result is null when there is none.
     */
    private static BaseDialog shown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof BaseDialog && d.isShowing()) return (BaseDialog) d;
        }
        return null;
    }

    /**
     * Pumps the looper for up to ten seconds until a BaseDialog is showing, then returns it;
     * otherwise the test fails with Ui.waitFor's timeout.
     */
    private static Dialog dialog() {
        Ui.waitFor(() -> shown() != null);
        return shown();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionShowsUpdateDialogThatOpensTheStore() {
        // With the backend reporting 9.9.9 as its version, the update dialog must appear and name
        // that version in its text.
        System.setProperty("stub.androidVersion", "9.9.9");
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        Dialog d = dialog();
        assertTrue(text(d, R.id.content_tv).contains("9.9.9"));
        assertEquals("前往更新", text(d, R.id.left_tv));
        assertEquals("取消", text(d, R.id.right_tv));
        // The left button must fire an ACTION_VIEW intent, which is how the store page is opened.
        d.findViewById(R.id.left_tv).performClick();
        assertEquals(Intent.ACTION_VIEW, Ui.nextStarted(main).getAction());
    }

    @Test
    public void sameVersionShowsNoDialog() {
        // With no property set, the backend's default version must bring up no dialog once the
        // replies have settled.
        Ui.start(MainActivity.class, new Intent());
        Ui.settle();
        assertNull(shown());
    }

    @Test
    public void status406ShowsTheStopDialog() {
        // The backend answers with status 406 and this message, and the stop dialog must show the
        // message verbatim.
        System.setProperty("stub.stopMsg", "系统维护中");
        Ui.start(MainActivity.class, new Intent());
        Dialog d = dialog();
        assertEquals("系统维护中", text(d, R.id.content_tv));
        assertEquals("好的", text(d, R.id.left_tv));
    }

    @Test
    public void status403WithoutDataStillAsksForTheUpdate() throws Exception {
        // a server answering 403 with no data object, on a port of its own
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler sends HTTP 200 while the JSON body says 403, so checkToken has to read the
        // status from the body rather than from the HTTP code.
        server.createContext("/", ex -> {
            byte[] b = "{\"status\":403,\"msg\":\"请更新\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        try {
            // MainActivity is settled first so its own requests are done, and the dialog checked
            // below comes from the direct ConnUtils.get call.
            Ui.start(MainActivity.class, new Intent());
            Ui.settle();
            // Sends the request to the free port the local server picked, with a handler on the
            // main looper; the dialog text must equal msg even though data is absent.
            ConnUtils.get("http://127.0.0.1:" + server.getAddress().getPort() + "/", new Handler(Looper.getMainLooper()), 0);
            assertEquals("请更新", text(dialog(), R.id.content_tv));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void invalidLoginToastsAndOpensLogin() {
        Ui.login("13800000000", "123456");
        // seed replaces the whole users table, so user 1's token becomes one the app does not hold
        // and its stored login no longer matches.
        StubBackend.seed("{\"users\":[{\"user_id\":1,\"mobile\":\"13800000000\",\"password\":\"123456\",\"token\":\"renewed\",\"nickname\":\"n\",\"oauth\":\"\"}]}");
        // The check-order screen is expected to send a request with the stale token, and reacts by
        // toasting, finishing itself and opening login.
        CheckOrderActivity check = Ui.start(CheckOrderActivity.class, new Intent().putExtra("pos", 0));
        Ui.waitFor(() -> "登录异常，请重新登录".equals(Ui.toast()));
        assertTrue(check.isFinishing());
        assertEquals(MainLoginActivity.class.getName(), Ui.nextStarted(check).getComponent().getClassName());
    }
}
