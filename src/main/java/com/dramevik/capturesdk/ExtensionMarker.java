package com.dramevik.capturesdk;

/**
 * Empty marker interface with no members; only the type itself carries meaning.
 */
public interface ExtensionMarker {
}
