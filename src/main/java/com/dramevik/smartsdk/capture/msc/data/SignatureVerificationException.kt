/*
 * An internal capture-options error, built without arguments, for a failed signature check.
 */
package com.dramevik.smartsdk.capture.msc.data

internal class SignatureVerificationException :
    CaptureOptionsError("Configuration file signature verification failed.")
