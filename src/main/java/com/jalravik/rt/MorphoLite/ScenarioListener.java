/*
 * Implementations receive each record as one byte array through record.
 */
package com.jalravik.rt.MorphoLite;

/**
 * Receives a record of each matching operation, for diagnostics.
 */
public interface ScenarioListener {
    void record(byte[] data);
}
