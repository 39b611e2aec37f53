/*
 * Creation is asynchronous, with its outcome delivered through BioSdkLicenceAsyncCallbacks.
 * Reading, activating, destroying and removing are synchronous and take a Context. The synchronous
 * reads and activate declare LkmsException, while the createLicense overloads declare none and
 * report through callbacks.
 */
package com.jalravik.lkms.android.sdk.lkms_core.license.manager;

import android.content.Context;

import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException;
import com.jalravik.lkms.android.sdk.lkms_core.license.ILkmsLicense;
import com.jalravik.lkms.android.sdk.lkms_core.license.manager.async.BioSdkLicenceAsyncCallbacks;
import com.jalravik.lkms.android.sdk.lkms_core.network.INetworkSettings;

import java.util.Date;

/**
 * Creates, keeps and activates the licence of this device.
 */
public interface ILicenseManager {
    /**
     * Unlike the createLicense overloads, this method declares LkmsException as well as taking
     * callbacks, so callers must handle both.
     */
    void migrateToLkmsV3(Context context, INetworkSettings networkSettings, String lkmsServerUrl, String apiKey,
                         String profileId, BioSdkLicenceAsyncCallbacks<ILkmsLicense> callbacks) throws LkmsException;

    void createLicense(Context context, INetworkSettings networkSettings, String apiKey, String profileId,
                       BioSdkLicenceAsyncCallbacks<ILkmsLicense> callbacks);

    void createLicense(Context context, INetworkSettings networkSettings, String lkmsServerUrl, String apiKey,
                       String profileId, BioSdkLicenceAsyncCallbacks<ILkmsLicense> callbacks);

    /**
     * In this overload lkmsServerUrl comes before networkSettings, the reverse of the other
     * overloads.
     */
    void createLicense(Context context, String lkmsServerUrl, INetworkSettings networkSettings, byte[] activationData,
                       BioSdkLicenceAsyncCallbacks<ILkmsLicense> callbacks);

    void activate(Context context) throws LkmsException;

    void destroy(Context context);

    Date getExpirationDate(Context context) throws LkmsException;

    void removeLicense(Context context);

    ILkmsLicense retrieveLicense(Context context) throws LkmsException;
}
