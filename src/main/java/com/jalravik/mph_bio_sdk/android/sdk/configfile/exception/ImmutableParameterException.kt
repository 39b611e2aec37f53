package com.jalravik.mph_bio_sdk.android.sdk.configfile.exception

/**
 * This exception is thrown if a configuration option is preset (not-null) and
 * overwriting it is requested.
 */
class ImmutableParameterException(message: String?) : Exception(message)
