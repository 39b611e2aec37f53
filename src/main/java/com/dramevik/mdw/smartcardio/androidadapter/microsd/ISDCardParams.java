/*
 * Reports two boolean settings, read by name as PPS disabled and T1 forced.
 */
package com.dramevik.mdw.smartcardio.androidadapter.microsd;

public interface ISDCardParams {
    boolean isPPSDisabled();

    boolean isT1Forced();
}
