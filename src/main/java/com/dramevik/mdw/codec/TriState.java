/*
 * Three-valued flag that adds UNDEF alongside TRUE and FALSE.
 */
package com.dramevik.mdw.codec;

public enum TriState {
    TRUE
    , FALSE
    , UNDEF
    ;
}
