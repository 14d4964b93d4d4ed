package com.ixrazo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StubServer;

/**
 * Starts the backend stand-in (stubs/server) inside the test JVM. Robolectric loads this class once
 * per sandbox, so a second start finds the ports taken by the first and keeps using that server.
 * The state is shared by the whole JVM: reset() reloads stubs/server/data.json, seed(json) replaces
 * top-level tables (e.g. {"cart":[]}), state() returns the whole state as JSON.
 */
public class StubBackend {
    private static boolean started;

    public static synchronized void start() {
        if (started) return;
        started = true;
        try {
            StubServer.start();
        } catch (BindException e) {
            // already listening (started from another sandbox class loader)
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void reset() {
        call("reset", null);
    }

    public static void seed(String json) {
        call("seed", json);
    }

    public static String state() {
        return call("state", null);
    }

    /** Marks an order (shop, recharge, nine-yuan or repair) as paid, as the payment provider would. */
    public static void paid(String orderSn) {
        call("paid?order_sn=" + orderSn, null);
    }

    private static String call(String what, String body) {
        start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/__stub/" + what).openConnection();
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            byte[] b = new byte[c.getContentLength() < 0 ? 0 : c.getContentLength()];
            int n = 0;
            while (n < b.length) n += c.getInputStream().read(b, n, b.length - n);
            return new String(b, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
