/*
 * In LkmsLicense, a licence with no features is INVALID too.
 */
package com.jalravik.lkms.android.sdk.lkms_core.license;

/**
 * The state of a licence: ACTIVE while every feature is before its expiration date.
 */
public enum LicenseStatus {
    ACTIVE, INVALID
}
