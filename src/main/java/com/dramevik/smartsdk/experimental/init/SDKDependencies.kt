/*
 * Holds a fixed dependency map built once through configure. The lambda fills a fresh
 * DependenciesBuilder, and its map is then copied with toMap.
 */
package com.dramevik.smartsdk.experimental.init

@Suppress("UNCHECKED_CAST")
internal class SDKDependencies private constructor(private val dependencies: Map<DependencyKey<*>, Any>) {

    companion object {
        fun configure(dependenciesConfiguration: DependenciesBuilder.() -> Unit): SDKDependencies {
            val builder = DependenciesBuilder()
            dependenciesConfiguration(builder)
            return SDKDependencies(dependencies = builder.getDependencies().toMap())
        }
    }

    fun <A> resolve(key: DependencyKey<out A>): A {
        // An absent key throws, naming the key. The cast is unchecked, so the key's type parameter
        // is what keeps the type right.
        return dependencies[key] as? A ?: throw  RuntimeException("missing dependency for $key")
    }

}
