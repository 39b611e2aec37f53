/*
 * An internal capture-options error, built without arguments, raised when reading fails.
 */
package com.dramevik.smartsdk.capture.msc.data

internal class UnexpectedIssueException :
    CaptureOptionsError("Configuration file could not be read.")
