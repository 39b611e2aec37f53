/*
 * Called once per log line, with an integer level and the message text.
 */
package morpho.urt.msc.models;

/**
 * Receives the engine's log lines with their level (given to MSCEngine.Init).
 */
public interface MSCLogCallback {
    void LogCallback(int level, String message);
}
