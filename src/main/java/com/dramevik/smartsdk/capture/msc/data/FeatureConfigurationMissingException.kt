/*
 * Capture option error naming a feature absent from the configuration file.
 */
package com.dramevik.smartsdk.capture.msc.data

internal class FeatureConfigurationMissingException(feature: String) :
    CaptureOptionsError("$feature has not been found in configuration file.")
