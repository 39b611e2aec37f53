/*
 * Pairs a license version with a profile id.
 */
package com.dramevik.capture.document.wrapper.capture

data class LicenseInfo(val version: String, val profileId: String)
