/*
 * Table indexed by PluginVariant ordinal that gives INIT_BLOCK case number 1; every other variant
 * stays 0, meaning no case.
 */
package com.dramevik.capturesdk;

import com.dramevik.plugin.core.features.validators.PluginVariant;

public final class PluginVariantSwitchMap
{

    public static final int[] $SwitchMap$com$dramevik$plugin$core$features$validators$PluginVariant = new int[PluginVariant.values().length];

    static
    {
        $SwitchMap$com$dramevik$plugin$core$features$validators$PluginVariant[PluginVariant.INIT_BLOCK.ordinal()] = 1;
    }
}
