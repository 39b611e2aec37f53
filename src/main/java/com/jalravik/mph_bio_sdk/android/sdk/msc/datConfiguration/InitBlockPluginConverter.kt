/*
 * Passes plugin feature bytes through unchanged, returning each input array itself.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.datConfiguration

import com.dramevik.plugin.core.features.FeatureDataConverter

class InitBlockPluginConverter : FeatureDataConverter<ByteArray> {
    override fun convertFeatureData(data: ByteArray): ByteArray {
        return data
    }

    override fun convertFeaturesData(features: Array<ByteArray>): Array<ByteArray> {
        // Builds a new outer array that holds the same inner arrays.
        return features.map(::convertFeatureData).toTypedArray()
    }
}
