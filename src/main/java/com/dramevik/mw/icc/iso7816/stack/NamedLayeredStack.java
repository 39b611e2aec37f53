/*
 * Layers the elements the same way as a plain list stack, but each layer is also stored under a
 * name so it can be fetched later by name or by index. The map keeps insertion order, and the list
 * is rebuilt from it after every change, so index lookups and top follow the same order. The
 * physical layer sits under BOTTOM at index 0.
 */
package com.dramevik.mw.icc.iso7816.stack;

import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;
import com.dramevik.mw.icc.iso7816.type.Atr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A stack of named ISO7816 layers built on a physical layer. Calls are passed
 * to the most recently pushed layer.
 */
public class NamedLayeredStack implements StackTop {

    public static final String baseName = "BOTTOM";
    public LinkedHashMap<String, StackElement> layerMap;
    public List<StackElement> layerList;

    public NamedLayeredStack(StackTop oPhysicalLayer) {
        layerMap = new LinkedHashMap<>();
        layerList = new ArrayList<>();
        layerMap.put(baseName, oPhysicalLayer);
        syncListAndMap();
    }

    /**
     * Create backing list for layer map.
     */
    private void syncListAndMap() {
        layerList.clear();
        // A new list is made, so any caller still holding the old list object finds it emptied by
        // the clear above.
        layerList = new ArrayList<>(layerMap.values());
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

    /**
     * Access the layer by index.
     * 
     * @param lPosition unique index where layer are stored.
     * @return layer instance.
     */
    public StackElement getLayer(int lPosition) {
        return layerList.get(lPosition);
    }

    /**
     * Access the layer by layer name.
     * 
     * @param layerName layer name which was provided when the layer was pushed.
     * @return layer instance.
     */
    public StackElement getLayer(String layerName) {
        return layerMap.get(layerName);
    }

    @Override
    /** {@inheritDoc} */
    public ResponseApdu process(CommandApdu oCommandApdu) {
        return top().process(oCommandApdu);
    }

    /**
     * Add a new layer.
     * 
     * @param layerName name of the layer.
     * @param oNewLayer initialized layer which needs to be added.
     */
    public void push(String layerName, StackLayer oNewLayer) {
        oNewLayer.link(top());
        // Pushing a name that already exists replaces that layer but keeps its original position,
        // so the new layer becomes top only if that name was the last one. It is linked to the
        // previous top in either case.
        layerMap.put(layerName, oNewLayer);
        syncListAndMap();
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
