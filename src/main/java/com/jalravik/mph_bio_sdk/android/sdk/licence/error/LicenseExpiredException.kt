package com.jalravik.mph_bio_sdk.android.sdk.licence.error

import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException

/**
 * Thrown when the licence has expired.
 */
class LicenseExpiredException(message: String) : LkmsException(message)
