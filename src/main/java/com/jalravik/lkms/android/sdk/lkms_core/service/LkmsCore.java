/*
 * Licence requests flow from createLicenseV3 or createLicense to post, which sends the bytes and
 * turns any HTTP status from 400 up into an exception, and then to store, which parses the answer
 * before writing it, so a failed call leaves the previous licence untouched. The licence is kept
 * as one JSON string in shared preferences, and getLicense parses it again on every call.
 * validateLicense builds on getLicense. If init has run, the preferences come from the context it
 * saved; otherwise each call uses the context it was given.
 */
package com.jalravik.lkms.android.sdk.lkms_core.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException;
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsInvalidLicenseException;
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsNoLicenseAvailableException;
import com.jalravik.lkms.android.sdk.lkms_core.license.ILkmsFeature;
import com.jalravik.lkms.android.sdk.lkms_core.license.ILkmsLicense;
import com.jalravik.lkms.android.sdk.lkms_core.license.LicenseStatus;
import com.jalravik.lkms.android.sdk.lkms_core.license.LkmsLicense;
import com.jalravik.lkms.android.sdk.lkms_core.network.INetworkSettings;
import com.zenlania.lkms.shared.dto.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

/**
 * The licence manager's core: asks the licence server for this device's licence (v3: profile and
 * API key; v1: activation data), keeps the granted licence in the app's private preferences, and
 * tells whether a feature of it may be used. Only a licence that the server granted is kept.
 */
public final class LkmsCore {
    /**
     * All licences share this one file and KEY_LICENSE, so storing a new licence overwrites the
     * previous one.
     */
    private static final String PREFERENCES = "lkms_core";
    private static final String KEY_LICENSE = "license";

    private static Context appContext;

    private LkmsCore() {
    }

    public static void init(Context context) {
        // The static field keeps the application context rather than a short-lived Activity. The
        // given context is used only when getApplicationContext returns null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Asks the server at serverUrl for a licence of profileId, with the API key. */
    public static ILkmsLicense createLicenseV3(Context context, INetworkSettings networkSettings, String serverUrl,
                                              String apiKey, String profileId) throws LkmsException {
        JSONObject body = new JSONObject();
        try {
            body.put("profileId", profileId);
            body.put("deviceId", deviceId(context));
        } catch (JSONException e) {
            throw new LkmsException("Cannot build the licence request", e);
        }
        byte[] request = body.toString().getBytes(StandardCharsets.UTF_8);
        // The path is appended verbatim, so a serverUrl ending in '/' gives '//v3/licenses'. store
        // runs only after post has returned a body, so a refusal never touches the stored licence.
        return store(context, post(networkSettings, serverUrl + "/v3/licenses", apiKey, "application/json", request));
    }

    /** Asks the server at serverUrl for a licence against the service provider's activation data. */
    public static ILkmsLicense createLicense(Context context, INetworkSettings networkSettings, String serverUrl,
                                             byte[] activationData) throws LkmsException {
        // The activation data goes out as the raw body. apiKey is null here, so post sends no
        // apikey header.
        return store(context, post(networkSettings, serverUrl + "/v1/licenses", null, "application/octet-stream",
                activationData));
    }

    /** The stored licence; LkmsNoLicenseAvailableException when there is none. */
    public static ILkmsLicense getLicense(Context context) throws LkmsException {
        // Nothing is cached, so a licence written by store or removed by cleanLicense is seen at
        // once.
        String json = preferences(context).getString(KEY_LICENSE, null);
        if (json == null) {
            throw new LkmsNoLicenseAvailableException("No licence available");
        }
        try {
            return LkmsLicense.fromJson(json);
        } catch (JSONException e) {
            // Text that no longer parses counts as an invalid licence, not a missing one. It stays
            // stored until cleanLicense or the next store.
            throw new LkmsInvalidLicenseException("Stored licence unreadable: " + e.getMessage());
        }
    }

    /** True when the stored licence is the one of that id, active, and grants the feature. */
    public static boolean validateLicense(Context context, String licenseId, String feature) throws LkmsException {
        // With no stored licence this throws LkmsNoLicenseAvailableException instead of returning
        // false.
        ILkmsLicense license = getLicense(context);
        // A single expired feature makes getStatus INVALID, so every feature fails validation,
        // even ones still valid.
        if (!license.getId().equals(licenseId) || license.getStatus() != LicenseStatus.ACTIVE) {
            return false;
        }
        Date now = new Date();
        for (ILkmsFeature f : license.getFeatures()) {
            // Names match exactly and are case-sensitive. A licence granting "face" until tomorrow
            // gives true for "face" and false for "Face" or "iris".
            if (f.getName().equals(feature) && f.getExpirationDate().after(now)) {
                return true;
            }
        }
        return false;
    }

    public static void cleanLicense(Context context) {
        // apply changes the in-memory preferences at once and writes to disk in the background, so
        // a getLicense right after this already throws LkmsNoLicenseAvailableException.
        preferences(context).edit().remove(KEY_LICENSE).apply();
    }

    private static ILkmsLicense store(Context context, String json) throws LkmsException {
        LkmsLicense license;
        try {
            license = LkmsLicense.fromJson(json);
        } catch (JSONException e) {
            throw new LkmsInvalidLicenseException("The licence server sent no licence: " + e.getMessage());
        }
        // Saves the server's text unchanged, since toJson returns the string that was parsed.
        preferences(context).edit().putString(KEY_LICENSE, license.toJson()).apply();
        return license;
    }

    private static String post(INetworkSettings settings, String url, String apiKey, String contentType, byte[] body)
            throws LkmsException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Converts seconds to milliseconds and uses the result for both connecting and
            // reading. The default 30 gives 30000 ms each.
            int timeout = (int) (settings.getTimeoutInSeconds() * 1000);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // The TLS overrides apply only to https URLs and only when set. A null setting keeps
            // the connection's own.
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) connection;
                if (settings.getSslSocketFactory() != null) {
                    https.setSSLSocketFactory(settings.getSslSocketFactory());
                }
                if (settings.getHostNameVerifier() != null) {
                    https.setHostnameVerifier(settings.getHostNameVerifier());
                }
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            if (apiKey != null) {
                connection.setRequestProperty("apikey", apiKey);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // Any status below 400, such as 200 or 201, yields the body. From 400 up the text
            // comes from the error stream, which can be null, hence the empty answer.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = in == null ? "" : read(in);
            if (status >= 400) {
                throw refusal(status, answer);
            }
            return answer;
        } catch (IOException e) {
            // I/O failures, timeouts included, become a plain LkmsException that keeps its cause.
            // A refusal is not an IOException, so it passes through as
            // LkmsInvalidLicenseException.
            throw new LkmsException("Licence server unreachable: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The server's refusal: its error code (com.zenlania.lkms.shared.dto.ErrorCode) and message. */
    private static LkmsException refusal(int status, String answer) {
        String message;
        try {
            JSONObject error = new JSONObject(answer);
            // An errorCode that names no ErrorCode constant makes valueOf throw
            // IllegalArgumentException, which falls back to the raw answer just as non-JSON does.
            ErrorCode code = ErrorCode.valueOf(error.getString("errorCode"));
            message = code + ": " + error.optString("message", code.getMessage());
        } catch (JSONException | IllegalArgumentException e) {
            // For example, a 403 with the plain-text body Forbidden gives "Licence server refused
            // (HTTP 403): Forbidden".
            message = answer;
        }
        return new LkmsInvalidLicenseException("Licence server refused (HTTP " + status + "): " + message);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4096-byte chunks until read returns -1. Decoding happens once at the end, so a
        // UTF-8 character split across two chunks still decodes correctly.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static String deviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static SharedPreferences preferences(Context context) {
        // Both contexts belong to the same app, so before and after init this opens the same
        // preferences file.
        Context c = appContext != null ? appContext : context;
        return c.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
