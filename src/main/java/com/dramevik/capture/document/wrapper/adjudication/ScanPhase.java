/*
 * Two scan phases: FIRST has ordinal 0 and SECOND has ordinal 1.
 */
package com.dramevik.capture.document.wrapper.adjudication;

public enum ScanPhase {
    FIRST,
    SECOND
}
