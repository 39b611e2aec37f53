/*
 * Names an event store by its id and version.
 */
package com.dramevik.logging.model.identifiers;

/**
 * Names the event store of one logger user (its file is named after the id) and its version.
 */
public interface LogIdentifier {
    String getId();

    String getVersion();
}
