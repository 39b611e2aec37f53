/*
 * Declares the matcher's three operations, each in two forms: a blocking call that returns its
 * result or throws, and an overload with a trailing BioMatcherAsyncCallbacks that returns nothing.
 * Each callbacks type is the blocking form's return type, made nullable. detectBiometric returns
 * List<IMorphoTemplate?>, the same type that the addTemplates of candidates and references take,
 * so its output can go straight into them. The options carry the threshold that results are judged
 * by.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.async.BioMatcherAsyncCallbacks
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.DetectBiometricsOptions
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.IAuthenticationOptions
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.IBiometricCandidate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.IBiometricReference
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.IIdentificationOptions
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.IAuthenticationResult
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.IIdentificationResult
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.IImage

/**
 * The matcher: extracts templates from images, authenticates a candidate against a reference and
 * identifies a candidate among references, each also asynchronously.
 */
interface IBioMatcherHandler {
    /**
     * Blocking form: any failure reaches the caller as the thrown exception, and the returned list
     * may hold null entries.
     */
    @Throws(Exception::class)
    fun detectBiometric(detectBiometricOptions: DetectBiometricsOptions?, image: IImage?): List<IMorphoTemplate?>

    fun detectBiometric(
        detectBiometricOptions: DetectBiometricsOptions?,
        image: IImage?,
        callbacks: BioMatcherAsyncCallbacks<List<IMorphoTemplate?>?>?
    )

    /**
     * The result's status tells whether its score reached the threshold in authenticationOptions.
     */
    @Throws(Exception::class)
    fun authenticate(
        authenticationOptions: IAuthenticationOptions?,
        biometricCandidate: IBiometricCandidate?,
        biometricReference: IBiometricReference?
    ): IAuthenticationResult

    fun authenticate(
        authenticationOptions: IAuthenticationOptions?,
        biometricCandidate: IBiometricCandidate?,
        biometricReference: IBiometricReference?,
        callbacks: BioMatcherAsyncCallbacks<IAuthenticationResult?>?
    )

    /**
     * The reference list and each entry in it may be null by type; the result holds one
     * identification candidate per reference found.
     */
    @Throws(Exception::class)
    fun identify(
        identificationOptions: IIdentificationOptions?,
        biometricCandidate: IBiometricCandidate?,
        biometricReferences: List<IBiometricReference?>?
    ): IIdentificationResult

    fun identify(
        identificationOptions: IIdentificationOptions?,
        biometricCandidate: IBiometricCandidate?,
        biometricReferences: List<IBiometricReference?>?,
        callbacks: BioMatcherAsyncCallbacks<IIdentificationResult?>?
    )

    fun destroy()
}
