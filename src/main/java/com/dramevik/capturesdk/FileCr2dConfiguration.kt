/*
 * Turns the Cr2d section of a file configuration into the SDK's Cr2dConfiguration. The mode picks
 * the concrete type, and settings that cannot be used raise ParseConfigurationFileException.
 */
package com.dramevik.capturesdk

import com.google.gson.annotations.SerializedName
import com.jalravik.mph_bio_sdk.android.sdk.configfile.exception.ParseConfigurationFileException
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dConfiguration
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dConfigurationPath
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dConfigurationRandom
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dConfigurationTargetFixed
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dMode

data class FileCr2dConfiguration(
        @SerializedName("mode") private val mode: Cr2dMode,
        @SerializedName("targetsNumber") private val targetsNumber: Int,
        @SerializedName("targetX") private val targetX: Int?,
        @SerializedName("targetY") private val targetY: Int?
) {

    /** Converts [FileCr2dConfiguration] to [Cr2dConfiguration]. */
    @Throws(ParseConfigurationFileException::class)
    internal fun toCr2dConfiguration(): Cr2dConfiguration {
        // Random ignores every other field, Path uses only targetsNumber, and Fixed uses only the
        // two coordinates. Any other mode throws. For example, mode Fixed with targetX 10 and
        // targetY null throws instead of building a target.
        return when (mode) {
            Cr2dMode.Random -> Cr2dConfigurationRandom()
            Cr2dMode.Path -> Cr2dConfigurationPath(targetsNumber)
            Cr2dMode.Fixed -> {
                if (targetX == null || targetY == null) {
                    throw ParseConfigurationFileException(
                            "Missing targetX or targetY for Cr2d mode Fixed")
                }
                // Both coordinates are smart-cast to non-null here because the check above throws
                // when either is null.
                Cr2dConfigurationTargetFixed(targetX, targetY)
            }
            else -> throw ParseConfigurationFileException("Used deprecated Cr2d mode")
        }
    }
}
