/*
 * MSCEngine$StopJob sets IS_STOP as its first step.
 */
package morpho.urt.msc.mscengine;

/**
 * The engine's life: not initialised, initialised, capture started, capture stopped.
 */
public enum MSCEngine$State {
    NONE, IS_INIT, IS_START, IS_STOP
}
