/*
 * Finds the authority declared for BioStoreProvider in a provider list. It throws RuntimeException
 * when the list is null.
 */
package com.dramevik.capturesdk

import android.content.pm.ProviderInfo

import com.jalravik.mph_bio_sdk.android.sdk.content_provider.BioStoreProvider

object ProviderAuthorityResolver {

    @JvmStatic
    fun findAuthority(providers: Array<ProviderInfo>?): String {
        val providerName = BioStoreProvider::class.java.name
        var authority: String? = null
        if (providers == null) {
            throw RuntimeException("authority for provider named : $providerName not found")
        } else {
            // The loop does not stop at a match, so when several entries share the name, the last
            // one's authority is kept.
            for (p in providers) {
                if (p.name == providerName) {
                    authority = p.authority
                }
            }
        }
        // This throws when no entry matches or the matched authority is null.
        return authority ?: throw RuntimeException("Provider not found")
    }
}
