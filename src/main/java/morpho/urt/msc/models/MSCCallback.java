/*
 * Takes no arguments; the implementations shown read their data from engine parameters.
 */
package morpho.urt.msc.models;

/**
 * Called by the engine when the event it was registered for fires (MSCEngine.RegisterCallback).
 */
public interface MSCCallback {
    void Callback();
}
