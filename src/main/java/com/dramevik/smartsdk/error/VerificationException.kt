package com.dramevik.smartsdk.error

/** Signed data failed its signature check. */
class VerificationException : Exception("Signature verification failed")
