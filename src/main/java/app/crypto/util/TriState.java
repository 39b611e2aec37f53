/*
 * A three-valued flag: TRUE, FALSE, or the separate UNDEF state.
 */
package app.crypto.util;

public enum TriState {
    TRUE,
    FALSE,
    UNDEF
}
