package com.dramevik.logging

import com.dramevik.logging.model.LicenseInfo
import com.dramevik.logging.network.Network

/**
 * The headers and the additional report info are mutable maps, which callers fill after creating it.
 */
data class Configuration(val host: String,
                         val headers: MutableMap<String, String> = mutableMapOf(),
                         val network: Network,
                         val additionalReportInfo: MutableMap<String, Any> = mutableMapOf(),
                         val licenseInfo: LicenseInfo)
