/*
 * Collects components by DependencyKey, and the key's type bound ties each component to its key's
 * type.
 */
package com.dramevik.smartsdk.experimental.init

@Suppress("UNCHECKED_CAST")
internal class DependenciesBuilder {
    private val dependencies = HashMap<DependencyKey<*>, Any>()

    fun <A : Any> add(key: DependencyKey<out A>, component: A) {
        // A second add with the same key replaces the earlier component.
        dependencies[key] = component
    }

    internal fun getDependencies(): Map<DependencyKey<*>, Any> {
        return dependencies
    }
}
