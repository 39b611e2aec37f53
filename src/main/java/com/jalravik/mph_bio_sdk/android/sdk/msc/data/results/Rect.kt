package com.jalravik.mph_bio_sdk.android.sdk.msc.data.results

/** A rectangle of a preview: its top-left corner and its size, in pixels. */
data class Rect(val x: Int, val y: Int, val width: Int, val height: Int)
