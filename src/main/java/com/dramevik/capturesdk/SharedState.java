package com.dramevik.capturesdk;

/**
 * Process-wide holder; tag is a mutable static shared by every caller.
 */
public final class SharedState {
    public static String tag;
    public static final SharedState INSTANCE = new SharedState();
}
