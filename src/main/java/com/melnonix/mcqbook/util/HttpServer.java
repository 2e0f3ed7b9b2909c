/*
 * Sends a form-encoded POST to a URL and returns the reply as a UTF-8 string, adding the store id
 * and a device id to whatever parameters the caller gives. The one-argument form sends only those
 * two. A status other than 200 becomes an IOException whose message starts with "HTTP ", and
 * translateErrorMessage maps such messages, as well as connection and timeout messages, to
 * sentences for the user.
 */
package com.melnonix.mcqbook.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melnonix.mcqbook.McqApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the app's server. Every request is a form-encoded POST that also carries the store id
 * and this device's id, so the server knows whose account, feedback and scores it is about.
 */
public final class HttpServer {

    /**
     * Used for both the connect timeout and the read timeout, so each phase may wait up to 30
     * seconds on its own.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    public static String request(String url) throws Exception {
        return request(url, new HashMap<String, String>());
    }

    /**
     * Returns the reply body. A failed connection or any status but 200 throws.
     */
    public static String request(String url, Map<String, String> params) throws Exception {
        // Copied so the two puts below never change the caller's map.
        Map<String, String> form = new HashMap<>(params);
        // Always overwrites any store-id the caller passed.
        form.put("store-id", McqApplication.getStoreId().toString());
        // A device-id from the caller wins; otherwise the phone's id is asked for, and if that
        // comes back null the loop below leaves the pair out.
        if (!form.containsKey("device-id")) {
            TelephonyManager telephonyManager = (TelephonyManager) McqApplication.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            form.put("device-id", telephonyManager.getDeviceId());
        }

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // A value the app does not have (null) is left out.
            if (entry.getValue() != null) {
                HttpUrl.addEntry(builder, URLEncoder.encode(entry.getKey(), "UTF-8"),
                        URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        byte[] body = builder.substring(1).getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // Reading the status sends the request; any status but 200, even another 2xx, throws,
            // e.g. 503 gives the message "HTTP 503".
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            while ((count = in.read(buffer)) != -1) {
                reply.write(buffer, 0, count);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            // Runs on the status exception too, releasing the connection.
            connection.disconnect();
        }
    }

    /**
     * Turns the message of a failed request into a sentence for the user.
     */
    public static String translateErrorMessage(String message) {
        if (message == null) {
            return "Something went wrong, please try again";
        }
        String text = message.toLowerCase();
        // Checks run in this order and the first match wins, so a message naming both a refusal
        // and a timeout gets the connection sentence.
        if (text.contains("refused") || text.contains("failed to connect") || text.contains("unreachable")
                || text.contains("unable to resolve host")) {
            return "Cannot reach the server, please check your internet connection";
        }
        if (text.contains("timed out") || text.contains("timeout")) {
            return "The server took too long to answer, please try again";
        }
        // Matches the message request throws: "HTTP 503" lowers to "http 503" and yields "The
        // server could not answer (HTTP 503), please try again later", keeping the original case.
        if (text.startsWith("http ")) {
            return "The server could not answer (" + message + "), please try again later";
        }
        return "Something went wrong (" + message + "), please try again";
    }
}
