/*
 * Replaces Robolectric's Process.myPid with the host JVM's own pid from ProcessHandle, narrowed to
 * int, so a /proc/<pid> path built from it names this running process.
 */
package com.dramevik.portail_citoyen_android;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * Process.myPid is this JVM's pid (robolectric.properties), as on a device: the card SDK that
 * AppPortail starts reads /proc/&lt;pid&gt;/maps to see whether its library is loaded.
 */
@Implements(Process.class)
public class HostPidShadow extends ShadowProcess {
    @Implementation
    protected static int myPid() {
        return (int) ProcessHandle.current().pid();
    }
}
