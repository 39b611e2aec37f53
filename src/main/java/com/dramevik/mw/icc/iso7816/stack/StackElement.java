package com.dramevik.mw.icc.iso7816.stack;

import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;
import com.dramevik.mw.icc.iso7816.type.Atr;

/**
 * Common interface for all stack elements, both layers and the physical entry
 * point to the per-ICC stack.
 */
public interface StackElement {

    /**
     * Activates the ICC.
     *
     * @param bIgnoreError if set, errors are ignored
     * @return the <code>Atr</code>
     */
    Atr activate(boolean bIgnoreError);

    /**
     * De-activates the ICC.
     */
    void deactivate();

    /**
     * Process a Command Apdu.
     * 
     * @param oCommandApdu command to pass on the lower layer.
     * @return response from Lower layer.
     */
    ResponseApdu process(CommandApdu oCommandApdu);

    /**
     * Resets the ICC.
     *
     * @return the answer-to-reset for the ICC
     */
    Atr reset();
}
