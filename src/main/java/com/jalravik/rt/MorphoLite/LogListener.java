/*
 * Is a callback that MorphoLite.log calls directly, once for each message that passes its filter.
 */
package com.jalravik.rt.MorphoLite;

/**
 * Receives the library's log lines at or above the level given to MorphoLite.create.
 */
public interface LogListener {
    void logMessage(String message, LogLevel level);
}
