/*
 * Typed keys for the dependency map; each type argument is what resolve returns.
 */
package com.dramevik.smartsdk.experimental.init

import com.dramevik.smartsdk.experimental.api.biostore.BioStoreRepository

internal sealed class DependencyKey<A> {
    object BioStoreDaoKey : DependencyKey<BioStoreRepository>()
    object AsyncEngineKey : DependencyKey<Any>()
}
