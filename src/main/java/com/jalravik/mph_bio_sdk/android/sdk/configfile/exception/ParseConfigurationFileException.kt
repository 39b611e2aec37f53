package com.jalravik.mph_bio_sdk.android.sdk.configfile.exception

/**
 * This exception is thrown if a configuration file could not be parsed appropriately.
 */
class ParseConfigurationFileException(message: String) : Exception(message)
