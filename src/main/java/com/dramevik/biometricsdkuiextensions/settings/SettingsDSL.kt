/*
 * Kotlin DSL entry points: each function creates a fresh builder, optionally presets fields, runs
 * the caller's lambda on it and returns the built immutable value. The feedback variants pick the
 * capture mode and matching default string mapping before the lambda runs, so anything the caller
 * sets wins over those presets.
 */
package com.dramevik.biometricsdkuiextensions.settings

import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackBackground
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackBackgroundBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackCapture
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettings
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettingsBuilder
import com.dramevik.biometricsdkuiextensions.utils.defaultJtpFeedbackMapping
import com.dramevik.biometricsdkuiextensions.utils.defaultSlamFeedbackMapping
import com.dramevik.biometricsdkuiextensions.utils.defaultPassiveFeedbackMapping
import com.dramevik.biometricsdkuiextensions.utils.defaultPassiveVideoFeedbackMapping

/**
 * An empty block, as in gradient { }, returns the builder's defaults unchanged.
 */
fun gradient(fill: GradientBuilder.() -> Unit): Gradient =
    GradientBuilder().apply(fill).build()

fun scaleSettings(fill: ScaleSettingsBuilder.() -> Unit): Scale2D =
    ScaleSettingsBuilder().apply(fill).build()

fun tappingFeedback(fill: TappingFeedbackBuilder.() -> Unit): TappingFeedback =
    TappingFeedbackBuilder().apply(fill).build()

/**
 * The mapping is assigned before fill, so a caller may still replace feedbackStringMapping inside
 * the block; the capture mode, passed to the constructor, is fixed.
 */
fun jtpFeedbackSettings(fill: FeedbackSettingsBuilder.() -> Unit): FeedbackSettings =
    FeedbackSettingsBuilder(FeedbackCapture.CR2D)
        .apply { feedbackStringMapping = defaultJtpFeedbackMapping }
        .apply(fill)
        .build()

fun slamFeedbackSettings(fill: FeedbackSettingsBuilder.() -> Unit): FeedbackSettings =
    FeedbackSettingsBuilder(FeedbackCapture.SLAM)
        .apply { feedbackStringMapping = defaultSlamFeedbackMapping }
        .apply(fill)
        .build()

fun passiveFeedbackSettings(fill: FeedbackSettingsBuilder.() -> Unit): FeedbackSettings =
    FeedbackSettingsBuilder(FeedbackCapture.PASSIVE)
        .apply { feedbackStringMapping = defaultPassiveFeedbackMapping }
        .apply(fill)
        .build()

fun passiveVideoFeedbackSettings(fill: FeedbackSettingsBuilder.() -> Unit): FeedbackSettings =
    FeedbackSettingsBuilder(FeedbackCapture.PASSIVE_VIDEO)
        .apply { feedbackStringMapping = defaultPassiveVideoFeedbackMapping }
        .apply(fill)
        .build()

/**
 * Plain builder defaults with nothing preset, unlike the passive video variant below.
 */
fun feedbackBackground(fill: FeedbackBackgroundBuilder.() -> Unit): FeedbackBackground =
    FeedbackBackgroundBuilder().apply(fill).build()

/**
 * Presets alphaCanal to 0f before the caller's block, so the block may still set another value;
 * otherwise the builder's own default applies.
 */
fun feedbackPassiveVideoBackground(fill: FeedbackBackgroundBuilder.() -> Unit): FeedbackBackground =
    FeedbackBackgroundBuilder().apply{ alphaCanal = 0f}.apply(fill).build()
