/*
 * An internal capture-options error, built without arguments, with a fixed message.
 */
package com.dramevik.smartsdk.capture.msc.data

internal class InvalidConfigurationFileException :
    CaptureOptionsError("Configuration file is not a valid JSON.")
