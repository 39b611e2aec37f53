/*
 * Card preset that builds its SCP01 manager from a static map of key versions. Versions 1 and 255
 * both map to the same DES key set, and every instance shares that map.
 */
package com.dramevik.mw.icc.gp;

import com.dramevik.mw.icc.util.ByteArrays;

import java.util.HashMap;
import java.util.Map;

public class CosmoKitCard extends GpCard {

    /**
     * Fixed 16-byte key given in hex.
     */
    public static final KeySet defaultKeySet = new StaticKeySetDes(ByteArrays.fromHexString("404142434445464748494a4b4c4d4e4f"));
    public static final Map<Integer, KeySet> defaultKeySetSeries = new HashMap<>();

    public CosmoKitCard()
    {
        super(new Scp01Manager(defaultKeySetSeries));
    }

    public CosmoKitCard(String readerName)
    {
        super(readerName, new Scp01Manager(defaultKeySetSeries));
    }

    public static final int defaultKvn1 = 1;
    public static final int defaultKvn2 = 255;

    static {
        defaultKeySetSeries.put(defaultKvn1, defaultKeySet);
        defaultKeySetSeries.put(defaultKvn2, defaultKeySet);
    }

}
