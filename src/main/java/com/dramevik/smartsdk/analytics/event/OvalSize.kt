/*
 * Immutable analytics event holding two Float values, d1 and d2.
 */
package com.dramevik.smartsdk.analytics.event

public data class OvalSize(
    val d1: Float,
    val d2: Float
)
