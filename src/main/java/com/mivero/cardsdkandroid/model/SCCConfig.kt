/*
 * Immutable holder of SCC URL, result paths and capture options.
 */
package com.mivero.cardsdkandroid.model

class SCCConfig (
    val sccUrl:String,
    val sccPathComplete: String,
    val sccPathError: String,
    val sccPathCancel: String,
    val sccCaptureOptions: SCCCaptureOptions
)
