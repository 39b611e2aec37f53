package com.dramevik.logging

import com.dramevik.logging.model.LicenseInfo
import com.dramevik.logging.network.Network

/**
 * The defaults are empty mutable maps, but the properties expose them only as read-only Map.
 */
data class Configuration(val host: String,
                         val headers: Map<String, String> = mutableMapOf(),
                         val sendingNetwork: Network,
                         val additionalReportInfo: Map<String, Any> = mutableMapOf(),
                         val licenseInfo: LicenseInfo)
