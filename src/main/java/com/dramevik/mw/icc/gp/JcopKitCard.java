/*
 * A GpCard whose Scp02Manager is built from a static map that holds one default key set under key
 * version 17. The static block fills this map when the class is initialized, before any
 * constructor can run, and every instance shares it.
 */
package com.dramevik.mw.icc.gp;

import java.util.HashMap;
import java.util.Map;

public class JcopKitCard extends GpCard {
    public static int defaultKvn = 17;
    public static final KeySet defaultKeySet = new DiversifiedBySnKeySet(new byte[16]);
    public static Map<Integer, KeySet> defaultKeySetSeries = new HashMap<>();

    public JcopKitCard() {
        super(new Scp02Manager(defaultKeySetSeries));
    }

    public JcopKitCard(String readerName) {
        super(readerName, new Scp02Manager(defaultKeySetSeries));
    }

    static {
        defaultKeySetSeries.put(defaultKvn, defaultKeySet);
    }
}
