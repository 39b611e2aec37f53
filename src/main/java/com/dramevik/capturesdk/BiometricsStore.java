/*
 * Declares a store for BiometricsData records, keyed by UUID. Records can be added (returning a
 * Uri), listed per user (optionally filtered by BiometricModality), fetched, updated, removed one
 * at a time or per user, or cleared.
 */
package com.dramevik.capturesdk;

import android.net.Uri;

import com.dramevik.smartsdk.experimental.api.biostore.BiometricsData;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality;

import java.util.List;
import java.util.UUID;

public interface BiometricsStore {
    Uri addBiometricsData(BiometricsData data);

    List<BiometricsData> listBiometricsData(UUID userId);

    List<BiometricsData> listBiometricsData(UUID userId, BiometricModality modality);

    BiometricsData getBiometricData(UUID templateId);

    int updateBiometricsData(BiometricsData data);

    void removeTemplate(UUID biometricDataTemplateId);

    int removeTemplateByUserId(UUID userId);

    void clear();
}
