package com.dramevik.capturesdk;

public interface CaptureCallbacks {

    /**
     * Empty nested marker interface with no members.
     */
    public static interface Observer {
    }
}
