/*
 * Runs from least to most severe, and MorphoLite.log filters messages by comparing these ordinals.
 */
package com.jalravik.rt.MorphoLite;

/**
 * Levels of the library's log lines.
 */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARNING, ERROR
}
