/*
 * Three nullable URL strings, one each for front, back and video.
 */
package com.dramevik.capture.document.wrapper.adjudication.model

internal data class PreSignedUrls(
        val front: String?,
        val back: String?,
        val video: String?
)
