/*
 * LkmsLicense implements this from the server's JSON, and LkmsCore reads the id, status and
 * features to validate a feature.
 */
package com.jalravik.lkms.android.sdk.lkms_core.license;

import java.util.List;

/**
 * A licence granted by the licence server to this device for a profile: its id, the profile, the
 * features and the signed licence data as the server sent it.
 */
public interface ILkmsLicense {
    String getId();

    String getProfileId();

    List<ILkmsFeature> getFeatures();

    byte[] getData();

    LicenseStatus getStatus();
}
