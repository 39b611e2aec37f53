/*
 * Builds preparation screen settings from a block applied to a fresh builder.
 */
package com.dramevik.biometricsdkuiextensions.ui.screen.preparation

fun preparationScreenSettings(fill: PreparationScreenSettingsBuilder.() -> Unit): PreparationScreenSettings =
    PreparationScreenSettingsBuilder().apply(fill).build()
