/*
 * fromJson parses the server's licence JSON once and keeps both the parsed fields and the original
 * text. Callers get copies or read-only views, so the licence cannot change after parsing.
 * getStatus checks the clock on every call, so the same object can turn INVALID later.
 */
package com.jalravik.lkms.android.sdk.lkms_core.license;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A licence as the licence server grants it (JSON: id, profileId, features with their expiration
 * times in milliseconds, and the licence data in Base64).
 */
public final class LkmsLicense implements ILkmsLicense {
    /**
     * This is the exact parsed text; toJson returns it, so LkmsCore stores what the server sent,
     * including keys this class does not read.
     */
    private final String json;
    private final String id;
    private final String profileId;
    private final List<ILkmsFeature> features;
    private final byte[] data;

    private LkmsLicense(String json, String id, String profileId, List<ILkmsFeature> features, byte[] data) {
        this.json = json;
        this.id = id;
        this.profileId = profileId;
        this.features = Collections.unmodifiableList(features);
        this.data = data;
    }

    public static LkmsLicense fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        JSONArray array = o.getJSONArray("features");
        List<ILkmsFeature> features = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject f = array.getJSONObject(i);
            // Every key is required, and a missing key or wrong type throws JSONException.
            // expirationDate is read as milliseconds since the epoch.
            features.add(new Feature(f.getString("name"), new Date(f.getLong("expirationDate"))));
        }
        return new LkmsLicense(json, o.getString("id"), o.getString("profileId"), features,
                Base64.decode(o.getString("data"), Base64.NO_WRAP));
    }

    public String toJson() {
        return json;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getProfileId() {
        return profileId;
    }

    @Override
    public List<ILkmsFeature> getFeatures() {
        return features;
    }

    @Override
    public byte[] getData() {
        // Returns a copy, so changes the caller makes never reach the licence.
        return data.clone();
    }

    /** ACTIVE while it grants features and none of them has expired. */
    @Override
    public LicenseStatus getStatus() {
        if (features.isEmpty()) {
            return LicenseStatus.INVALID;
        }
        Date now = new Date();
        for (ILkmsFeature feature : features) {
            // Expiry is strict: a feature expiring exactly now already counts as expired. A
            // licence with one feature valid for another hour and one that expired a minute ago is
            // INVALID.
            if (!feature.getExpirationDate().after(now)) {
                return LicenseStatus.INVALID;
            }
        }
        return LicenseStatus.ACTIVE;
    }

    private static final class Feature implements ILkmsFeature {
        private final String name;
        private final Date expirationDate;

        Feature(String name, Date expirationDate) {
            this.name = name;
            this.expirationDate = expirationDate;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Date getExpirationDate() {
            // Returns a copy, because Date is mutable and a caller's setTime would otherwise
            // change the licence.
            return (Date) expirationDate.clone();
        }
    }
}
