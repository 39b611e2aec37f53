/*
 * Declares application identifiers as constants and gathers six of them into one read-only list,
 * which is built once when the class loads.
 */
package com.dramevik.mdw.card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KnownAids {

    private static final Aid RID = new Aid("A0000001510000");

    public static final Aid firstAid = new Aid("A0000000770308700A3000FE00000100");
    public static final Aid secondAid = new Aid("A0000000770108700A1000FE00000400");

    private static final Aid unlistedAid = new Aid("A0000000770108000710000100000009");

    public static final Aid thirdAid = new Aid("A000000077010800070000FE00000100");

    public static final Aid fourthAid = new Aid("A00000024710FF");
    public static final Aid fifthAid = new Aid("A0000002471001");

    public static final Aid sixthAid = new Aid("A0000000770100700A1000F100000100");

    public static final Aid seventhAid = new Aid("A000000308000010000100");

    /**
     * Set by the static block below and wrapped with Collections.unmodifiableList, so add or
     * remove calls on it throw UnsupportedOperationException.
     */
    public static final List<Aid> knownAids;

    static {
        List<Aid> collection = new ArrayList<>();
        // The list keeps this insertion order, which differs from the constants' numbering.
        collection.add(thirdAid);
        collection.add(firstAid);
        collection.add(secondAid);
        collection.add(sixthAid);
        collection.add(fourthAid);
        collection.add(seventhAid);
        knownAids = Collections.unmodifiableList(collection);
    }
}
