/*
 * The constructor is internal, so only this module can add subclasses. pathCount is derived per
 * subclass: Random gives 0, Path gives targetsNumber (a path of 5 gives 5), and Fixed gives 1.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/** How the targets of a join-the-points (CR2D) challenge are placed, and how many are on the path. */
abstract class Cr2dConfiguration internal constructor(val mode: Cr2dMode, val pathCount: Int)

/** Targets placed at random. */
class Cr2dConfigurationRandom : Cr2dConfiguration(Cr2dMode.Random, 0) {
    /**
     * Random carries no state, so all its instances are equal, and hashCode returns one value for
     * all of them to match equals.
     */
    override fun equals(other: Any?): Boolean = other is Cr2dConfigurationRandom

    override fun hashCode(): Int = Cr2dMode.Random.hashCode()
}

/** A path of [targetsNumber] targets. */
data class Cr2dConfigurationPath(val targetsNumber: Int) : Cr2dConfiguration(Cr2dMode.Path, targetsNumber)

/** One target at a fixed place of the preview. */
data class Cr2dConfigurationTargetFixed(val targetX: Int, val targetY: Int) : Cr2dConfiguration(Cr2dMode.Fixed, 1)
