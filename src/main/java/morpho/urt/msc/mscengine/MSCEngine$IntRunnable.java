/*
 * Implemented by the start, stop, preview and restart jobs, and wrapped by MSCEngine$UIReturnJob.
 */
package morpho.urt.msc.mscengine;

/**
 * A job of the engine that gives back a status code (0 for success), run where runWithMode says.
 */
interface MSCEngine$IntRunnable {
    int run();
}
