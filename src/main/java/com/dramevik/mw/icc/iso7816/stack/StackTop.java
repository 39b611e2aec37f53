/*
 * Marks an element that can act as the entry point of a stack; it only restates the StackElement
 * methods and adds none.
 */
package com.dramevik.mw.icc.iso7816.stack;

import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;
import com.dramevik.mw.icc.iso7816.type.Atr;

/**
 * The top interface of the stack - i.e. the entry point, everything in common
 * with all layers.
 */
public interface StackTop extends StackElement {

    @Override
    Atr activate(boolean bIgnoreError);

    @Override
    void deactivate();

    @Override
    ResponseApdu process(CommandApdu oCommandApdu);

    @Override
    Atr reset();
}
