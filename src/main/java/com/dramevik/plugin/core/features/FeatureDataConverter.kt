/*
 * One method converts a single file's bytes to T, the other converts an array of files to an array
 * of T. PluginLoader.loadPlugins takes an implementation as its converter.
 */
package com.dramevik.plugin.core.features

/**
 * Turns the bytes of plugin files into what their user takes (engine buffers, init blocks).
 */
interface FeatureDataConverter<T> {
    fun convertFeatureData(data: ByteArray): T
    fun convertFeaturesData(features: Array<ByteArray>): Array<T>
}
