/*
 * Keeps the layers in a list with the physical layer at index 0 and forwards every call to the
 * last element, which passes it down through its own bottom links. push links the new layer to the
 * current top before adding it, so each layer sits on the one pushed just before it.
 */
package com.dramevik.mw.icc.iso7816.stack;

import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;
import com.dramevik.mw.icc.iso7816.type.Atr;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of ISO7816 layers built on a physical layer. Calls are passed to the
 * most recently pushed layer.
 */
public class LayeredStack implements StackTop {

    /**
     * Index 0 is the physical layer, and this class only ever appends to the list.
     */
    public List<StackElement> layerList;

    public LayeredStack(StackTop oPhysicalLayer) {
        layerList = new ArrayList<>();
        layerList.add(oPhysicalLayer);
    }

    @Override
    /** {@inheritDoc} */
    public Atr activate(boolean bIgnoreError) {
        return top().activate(bIgnoreError);
    }

    @Override
    /** {@inheritDoc} */
    public void deactivate() {
        top().deactivate();
    }

    public StackElement getLayer(int lPosition) {
        return layerList.get(lPosition);
    }

    @Override
    /** {@inheritDoc} */
    public ResponseApdu process(CommandApdu oCommandApdu) {
        return top().process(oCommandApdu);
    }

    public void push(StackLayer oNewLayer) {
        oNewLayer.link(top());
        layerList.add(oNewLayer);
    }

    @Override
    /** {@inheritDoc} */
    public Atr reset() {
        return top().reset();
    }

    public StackElement top() {
        return layerList.get(layerList.size() - 1);
    }
}
