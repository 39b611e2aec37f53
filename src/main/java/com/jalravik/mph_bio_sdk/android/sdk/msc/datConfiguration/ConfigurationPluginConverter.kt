/*
 * Wraps raw plugin feature bytes into RTBuffer objects, one buffer per byte array.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.datConfiguration

import com.dramevik.plugin.core.features.FeatureDataConverter

import morpho.urt.msc.models.RTBuffer

class ConfigurationPluginConverter : FeatureDataConverter<RTBuffer> {
    override fun convertFeatureData(data: ByteArray): RTBuffer {
        // The buffer length is the full array size, so an empty array gives a zero-length buffer.
        return RTBuffer(data, data.size)
    }

    override fun convertFeaturesData(features: Array<ByteArray>): Array<RTBuffer> {
        return features.map(::convertFeatureData).toTypedArray()
    }
}
