/*
 * Converts a raw image buffer to JPEG with the native converter, times the conversion and, when
 * analytics logging is on, tracks a compression event with the sizes and duration. A failed
 * conversion returns null and tracks nothing.
 */
package com.dramevik.capturesdk

import com.dramevik.smartsdk.analytics.EventType
import com.dramevik.smartsdk.analytics.LoggingManager
import com.dramevik.smartsdk.analytics.event.Compression
import com.dramevik.smartsdk.analytics.event.CompressionMethod
import com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace

import morpho.rt.imageconvert.MorphoImageConvert

@Suppress("DEPRECATION")
object ImageCompressor {

    @JvmStatic
    fun compressImage(
        colorSpace: ColorSpace,
        width: Long,
        height: Long,
        depth: Int,
        scale: Float,
        buffer: ByteArray,
        compressionLevel: Float
    ): ByteArray? {
        // Load needed shared dependencies
        System.loadLibrary("MorphoImageConvert")
        System.loadLibrary("c++_shared")

        // The level is scaled by 100 and truncated, so 0.5 gives 50 and 0.999 gives 99.
        val compressionLevelInt = (compressionLevel * 100).toInt()
        val start = System.currentTimeMillis()

        val byteArray: ByteArray = try {
            val image = CaptureUtils.createImage(colorSpace, width.toInt(), height.toInt(), depth, scale).apply {
                setBuffer(buffer)
            }
            MorphoImageConvert.RAWToJPG(
                CaptureUtils.toMorphoImage(image), compressionLevelInt
            )
        } catch (e: NoSuchMethodError) {
            "Cannot find method responsible for converting: $e".print()
            // NoSuchMethodError is an Error, not an Exception, so it needs its own catch; both
            // failure paths return null before any event is built.
            return null
        } catch (e: Exception) {
            "Error converting image: $e".print()
            return null
        }
        val end = System.currentTimeMillis()

        // Sizes are reported in bits, so a 1000-byte buffer gives 8000, and the duration covers
        // image creation and conversion only.
        val compressionEvent = AnalyticsEvent(
            EventType.COMPRESSION,
            Compression(
                size = buffer.size.toLong() * 8,
                compressedSize = byteArray.size.toLong() * 8,
                duration = end - start,
                method = CompressionMethod.JPEG,
            )
        )
        if (LoggingManager.enabled) {
            d { "Saving event: ${compressionEvent.type}" }
            d { "Data: ${compressionEvent.data}" }
            LoggingManager.logger.track(
                compressionEvent.type.eventName,
                compressionEvent.data
            )
        }
        return byteArray
    }
}
