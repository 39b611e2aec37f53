/*
 * Checks which plugin files the configuration loader picks for the face variant and what it does
 * with them, using an in-memory asset loader. assets() lists a fixed set of names and returns each
 * file's path as its bytes, and TEXT turns those bytes back into strings, so the loader's result
 * shows exactly which paths it loaded.
 */
package com.dramevik.plugin.core.features;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.dramevik.plugin.core.features.configuration.face.FeatureConfigurator;
import com.dramevik.plugin.core.features.validators.PluginVariant;
import com.dramevik.plugin.core.features.validators.exception.MultipleFaceInitPluginsException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationPluginLoaderTest {
    /** Plugin files in memory: each file's bytes are its path. */
    private static PluginAssetLoader assets(String... names) {
        // listAvailablePlugins ignores the path asked for and pathOf returns the name unchanged,
        // so any directory the loader puts in front shows up in the loaded content.
        return new PluginAssetLoader() {
            @Override
            public List<String> listAvailablePlugins(String path) {
                return Arrays.asList(names);
            }

            @Override
            public byte[] loadPluginAsset(String path) {
                return path.getBytes(StandardCharsets.UTF_8);
            }

            // Nothing needs preparing, since content is made from the path on demand.
            @Override
            public void prepareAsset(String assetPath, String name) {
            }

            @Override
            public String pathOf(String name) {
                return name;
            }
        };
    }

    private static final FeatureDataConverter<String> TEXT = new FeatureDataConverter<String>() {
        @Override
        public String convertFeatureData(byte[] data) {
            return new String(data, StandardCharsets.UTF_8);
        }

        @Override
        public String[] convertFeaturesData(byte[][] features) {
            // Decodes each feature in turn, keeping the order the loader gave.
            return Arrays.stream(features).map(this::convertFeatureData).toArray(String[]::new);
        }
    };

    @Test
    public void onlyKnownPluginsOfTheVariantAreLoadedAndConfigure() {
        FeatureConfigurator configurator = new FeatureConfigurator();
        ConfigurationPluginLoader loader = new ConfigurationPluginLoader(
                assets("FACE_INIT_LITE.dat", "notes.txt", "DOC.dat"), configurator, PluginVariant.FACE);
        // Of three names only FACE_INIT_LITE.dat is loaded, under the feature_configuration
        // directory; the text file and DOC.dat are passed over for the FACE variant.
        assertArrayEquals(new String[] {"feature_configuration/FACE_INIT_LITE.dat"}, loader.loadPlugins(TEXT));
        // Loading that plugin leaves artefacts disabled in the configurator handed to the loader.
        assertFalse(configurator.faceConfiguration().getArtefactsEnabled());
    }

    @Test
    public void secondFaceInitPluginIsRefused() {
        ConfigurationPluginLoader loader = new ConfigurationPluginLoader(
                assets("FACE_INIT_LITE.dat", "FACE_INIT_NORMAL.dat"), new FeatureConfigurator(), PluginVariant.FACE);
        // Two FACE_INIT plugins among the names make the whole load fail rather than one of them
        // being picked.
        assertThrows(MultipleFaceInitPluginsException.class, () -> loader.loadPlugins(TEXT));
    }
}
