/*
 * Supplies one int timeout; the code here fixes no unit for it.
 */
package com.dramevik.mdw.smartcardio.androidadapter.nfc;

public interface INfcContext {
    int getTimeout();
}
