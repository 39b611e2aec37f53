/*
 * Decides, name by name, whether a plugin file belongs to one variant. Across every name it sees,
 * it refuses a second face-init plugin and a second init-block plugin. The two flags are never
 * reset, so an instance remembers every name it has ever checked, and a new instance starts clean.
 */
package com.dramevik.plugin.core.features.validators

import com.dramevik.plugin.core.features.validators.exception.MultipleFaceInitPluginsException
import com.dramevik.plugin.core.features.validators.exception.MultipleInitBlockPluginsException

/**
 * variantToLoad decides only the final answer. Which names count as face-init or init-block comes
 * from the FACE and INIT_BLOCK variants, whatever variant is loaded.
 */
class PluginVariantValidator(
    private val variantToLoad: PluginVariant
) {

    /**
     * Set by the first face-init name. The next face-init name throws
     * MultipleFaceInitPluginsException.
     */
    private var faceInitPluginAlreadyLoaded: Boolean = false
    /**
     * Set by the first init-block name. The next init-block name throws
     * MultipleInitBlockPluginsException.
     */
    private var initBlockPluginAlreadyLoaded: Boolean = false


    /**
     * Stateful: the first face-init or init-block name is recorded, and a second one throws even
     * when the variant would reject it. The duplicate checks run before the variant check, so FACE
     * still marks an init-block name as seen.
     */
    fun isPluginAllowed(name: String): Boolean {
        // Example: checking "FACE_INIT_LITE.dat" and then "FACE_INIT_NORMAL.dat" throws on the
        // second call.
        if(faceInitPlugin(name)){
            if(faceInitPluginAlreadyLoaded){
                throw MultipleFaceInitPluginsException()
            } else {
                faceInitPluginAlreadyLoaded = true
            }
        }
        // This runs even after the face check has matched, so one name can set both flags.
        if(initBlockPlugin(name)) {
            if(initBlockPluginAlreadyLoaded){
                throw MultipleInitBlockPluginsException()
            } else {
                initBlockPluginAlreadyLoaded = true
            }
        }
        // Exact, case-sensitive match against the variant's list; an empty name is rejected unless
        // listed.
        return variantToLoad.availablePlugins.contains(name)
    }

    /**
     * The list is filtered afresh on every call, from FACE's list rather than variantToLoad's.
     */
    private fun faceInitPlugin(pluginName: String): Boolean{
        // Only FACE names containing "FACE_INIT_" count as face-init plugins, and the match on the
        // candidate name is exact.
        return PluginVariant.FACE.availablePlugins.filter {
            it.contains("FACE_INIT_")
        }.contains(pluginName)
    }

    /**
     * The match on "initBlock" is case-sensitive, so a name containing "InitBlock" does not count
     * as an init-block plugin.
     */
    private fun initBlockPlugin(pluginName: String): Boolean{
        return PluginVariant.INIT_BLOCK.availablePlugins.filter {
            it.contains("initBlock")
        }.contains(pluginName)
    }

}
