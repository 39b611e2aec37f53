/*
 * Validation compares the name exactly and the expiration strictly against the current time.
 */
package com.jalravik.lkms.android.sdk.lkms_core.license;

import java.util.Date;

/**
 * One feature that a licence grants, until its expiration date.
 */
public interface ILkmsFeature {
    String getName();

    Date getExpirationDate();
}
