package com.dramevik.portail_citoyen_android.fragment

import android.os.Bundle

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.IImage

/**
 * @brief Callback of the Acquisition fragment.
 * It exposes to the activity what has been provided by the SDK.
 */
interface IFragmentListener {
    /**
     * @brief Called when capture succeeds with an image.
     */
    fun onSuccessEvent(iTag: String, iResult: Bundle, image: IImage)

    /**
     * @brief Called when capture/treatment success.
     */
    fun onSuccessEvent(iTag: String, iResult: Bundle)

    /**
     * @brief Called when error occurred.
     */
    fun onErrorEvent(iTag: String, iError: Bundle)
}
