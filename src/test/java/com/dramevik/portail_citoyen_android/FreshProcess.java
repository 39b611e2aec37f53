/*
 * Clears, through reflection, the static instance field of LocaleManager and of
 * SharedPreferenceManager before each test's application state is set up, so each application
 * starts with them empty. The classes are found through the thread's context class loader, with
 * initialize true so their static initialisers have run; a missing class or field fails the setup
 * with IllegalStateException.
 */
package com.dramevik.portail_citoyen_android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric creates AppPortail anew for each test in one JVM, where a device starts a new
 * process: the app's process-wide singletons (LocaleManager, which AppPortail initialises once,
 * and the preferences' holder) start empty again before each application is created.
 */
public final class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        clear(loader, "com.dramevik.portail_citoyen_android.lang.LocaleManager");
        clear(loader, "com.dramevik.portail_citoyen_android.utils.SharedPreferenceManager");
    }

    private static void clear(ClassLoader loader, String name) {
        try {
            java.lang.reflect.Field instance = Class.forName(name, true, loader).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
