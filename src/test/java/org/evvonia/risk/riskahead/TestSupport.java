package org.evvonia.risk.riskahead;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.evvonia.risk.riskahead.helper.LocationStore;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import riskserver.RestStandIn;

/**
 * Shared test helpers: the server stand-in, a logged-in user, and waiting for Volley's answers.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server stand-in on a free port and points the app's requests at it. */
    public static RestStandIn startServer() throws Exception {
        RestStandIn server = RestStandIn.start(0);
        System.setProperty("riskahead.server", server.baseUrl());
        return server;
    }

    /** POSTs form fields (key, value, key, value, ...) to a path of the stand-in; returns its JSON answer. */
    public static JSONObject post(RestStandIn server, String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(read(connection));
    }

    /** GETs a full URL (e.g. a mail link of the stand-in); returns the body. */
    public static String get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    /**
     * Registers a user at the stand-in, activates it through the mail link, logs it in and stores
     * it in LocationStore as LoginActivity does (logged in). Returns the login's "user" object.
     */
    public static JSONObject loginUser(RestStandIn server, String username, String email, String password) throws Exception {
        post(server, "/api/v1/public/users/register/", "username", username, "email", email, "password", password);
        get(server.lastLink());
        JSONObject user = post(server, "/api/v1/public/users/login/", "email", email, "password", password)
                .getJSONObject("user");
        LocationStore store = new LocationStore(RuntimeEnvironment.getApplication());
        store.addUser(user.getString("id"), user.getString("username"), user.getString("name"),
                user.getString("surname"), user.getString("email"), user.getString("status"), "local",
                user.getString("created_at"), user.getString("updated_at"), user.getString("lastlogin_at"),
                user.getString("accesskey"), false, false);
        store.setLogin(true);
        return user;
    }

    /** Reports an incident of the user at the position through the stand-in; returns its answer. */
    public static JSONObject addIncident(RestStandIn server, JSONObject user, double latitude, double longitude) throws Exception {
        return post(server, "/api/v1/auth/incidents/add/withposition/", "uid", user.getString("id"),
                "token", user.getString("accesskey"), "latitude", Double.toString(latitude),
                "longitude", Double.toString(longitude), "fid_incident", "1", "fid_subincident", "1",
                "fid_time", "1", "fid_subtime", "1", "happened_from_datetime", "2026-01-01 10:00:00",
                "happened_to_datetime", "2026-01-01 11:00:00");
    }

    /** Runs the main looper until the condition holds (Volley answers arrive there); fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met within 10 s");
            }
            Thread.sleep(20);
        }
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            return buffer.toString(StandardCharsets.UTF_8);
        }
    }
}
