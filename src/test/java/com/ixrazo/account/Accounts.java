package com.ixrazo.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrazo.StubBackend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Reads the stand-in's state (the SMS codes it sent, its users); reads, types and answers on the screens. */
class Accounts {
    static JsonObject state() {
        return JsonParser.parseString(StubBackend.state()).getAsJsonObject();
    }

    /** The last code the stand-in sent to this mobile, as the user reads it off the phone. */
    static String smsCode(String mobile) {
        String code = null;
        for (JsonElement e : state().getAsJsonArray("sms"))
            if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) code = e.getAsJsonObject().get("code").getAsString();
        return code;
    }

    static JsonObject user(String key, String value) {
        JsonArray users = state().getAsJsonArray("users");
        for (JsonElement e : users)
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        return null;
    }

    /** The user answers the system's permission dialog; returns the permission asked for. */
    static String answerPermission(Activity a, boolean grant) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return req.requestedPermissions[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
