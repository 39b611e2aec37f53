/*
 * The static block loads the rtv library for the native methods, and subclasses set nativeHandle.
 * Close releases a nonzero handle once and then zeroes it, so repeat calls do nothing.
 */
package morpho.rt.rtv;

/**
 * A recording container of the native rtv library; its handle is given to the engine as a pointer
 * parameter (record or replay). Close releases it.
 */
public abstract class Container {
    static {
        System.loadLibrary("rtv");
    }

    protected long nativeHandle;

    public long getNativeHandle() {
        return nativeHandle;
    }

    public void Close() {
        if (nativeHandle != 0) {
            close(nativeHandle);
            nativeHandle = 0;
        }
    }

    private static native void close(long handle);
}
