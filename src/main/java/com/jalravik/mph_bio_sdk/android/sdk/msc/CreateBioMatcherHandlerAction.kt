/*
 * Builds a matcher handler by passing the stored settings to the delegate each time the action is
 * invoked.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc

import com.dramevik.capturesdk.BioSDKDelegate
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBioMatcherHandler
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBioMatcherSettings

/**
 * Creates [IBioMatcherHandler] instances with the given settings.
 */
internal class CreateBioMatcherHandlerAction(
    private val delegate: BioSDKDelegate,
    private val settings: IBioMatcherSettings
) : () -> IBioMatcherHandler {

    /**
     * Every invocation repeats the delegate call with the same settings.
     */
    override fun invoke(): IBioMatcherHandler = delegate.createBioMatcherHandler(settings)
}
