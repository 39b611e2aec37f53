/*
 * Declares accessors for the SDK storage parts: a UsersTable, a TemplatesTable returned as
 * preferences, the biometrics and users repositories, and an application id.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.content_provider.BiometricsDataRepository;
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.UsersRepository;

/**
 * SDK storage components
 */
public interface SdkComponents {
    UsersTable getLocalStore();

    BiometricsDataRepository getBiometricsDataRepository();

    TemplatesTable getPreferences();

    UsersRepository getUsersRepository();

    String getAppId();
}
