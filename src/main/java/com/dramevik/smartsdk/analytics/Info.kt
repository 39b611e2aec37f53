package com.dramevik.smartsdk.analytics

/** The version of a component, in an analytics report. */
data class Info(val version: String)
