/*
 * Identifies one captured item by hash and type, with optional version.
 */
package com.dramevik.capture.document.wrapper.adjudication.model

data class AdjudicationItem(
    val hash: String,
    val type: String,
    val version: String?
)
