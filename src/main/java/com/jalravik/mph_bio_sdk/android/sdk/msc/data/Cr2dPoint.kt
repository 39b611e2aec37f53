package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/** A point of a join-the-points (CR2D) challenge on the preview. */
abstract class Cr2dPoint(
    val x: Int,
    val y: Int,
    @get:JvmName("shouldDisplay") val shouldDisplay: Boolean
)

/** Where the user's pointer (the face's direction) stands. */
class Cr2dCurrentPoint(x: Int, y: Int, shouldDisplay: Boolean) : Cr2dPoint(x, y, shouldDisplay)

/** A target to reach: its radius, its [number] in the path and whether it is the current one. */
class Cr2dTargetPoint(
    x: Int,
    y: Int,
    val radius: Int,
    shouldDisplay: Boolean,
    val number: Int,
    val isCurrent: Boolean
) : Cr2dPoint(x, y, shouldDisplay)
