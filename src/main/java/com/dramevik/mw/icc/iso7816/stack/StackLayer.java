/*
 * Gives every layer a default of forwarding activate, deactivate, process and reset to the element
 * below, so a subclass overrides only what it changes.
 */
package com.dramevik.mw.icc.iso7816.stack;

import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;
import com.dramevik.mw.icc.iso7816.type.Atr;

/**
 * Common super class for all stack layers.
 */
public abstract class StackLayer implements StackElement {

    /**
     * Set only by link; until then, any forwarded call dereferences null and throws
     * NullPointerException.
     */
    public StackElement bottom;

    /**
     * Activates the ICC.
     *
     * @param bIgnoreError if set, status errors are ignored.
     * @return the answer-to-reset string
     */
    @Override
    public Atr activate(boolean bIgnoreError) {
        return bottom.activate(bIgnoreError);
    }

    @Override
    /** {@inheritDoc} */
    public void deactivate() {
        bottom.deactivate();
    }

    /**
     * Link to low layer.
     * @param oLayer lower layer.
     */
    public void link(StackElement oLayer) {
        // The stacks call this on push with the element that was top before.
        bottom = oLayer;
    }

    @Override
    /** {@inheritDoc} */
    public ResponseApdu process(CommandApdu oCommandApdu) {
        return bottom.process(oCommandApdu);
    }

    @Override
    /** {@inheritDoc} */
    public Atr reset() {
        return bottom.reset();
    }
}
