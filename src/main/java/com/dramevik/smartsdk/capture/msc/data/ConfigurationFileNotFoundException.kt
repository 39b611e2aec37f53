/*
 * Capture option error whose message includes the configuration file path that was not found.
 */
package com.dramevik.smartsdk.capture.msc.data

internal class ConfigurationFileNotFoundException(filePath: String) :
    CaptureOptionsError("Configuration file could not be found in location: $filePath.")
