/*
 * Holds the applet's application identifiers as public constants, each built when the class is
 * initialized by parsing a hex string through HexUtil into an Aid. Static initializers and field
 * assignments run in textual order, and constructed Aid objects that no field keeps are left for
 * collection.
 */
package app.card.aid;

import app.crypto.util.HexUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Known Application Identifiers for Applet
 * and backup paths
 */
public class KnownAids {

    // validated but not kept
    static {
        new Aid(HexUtil.hexToBytes("A0000001510000"));
    }

    /**
     * Parsed once when the class loads and shared by every caller.
     */
    public static final Aid mainAid = new Aid(HexUtil.hexToBytes("A0000000770308700A3000FE00000100"));

    public static final Aid altAid = new Aid(HexUtil.hexToBytes("A0000000770108700A1000FE00000400"));

    // validated but not kept
    static {
        new Aid(HexUtil.hexToBytes("A0000000770108000710000100000009"));
    }

    public static final Aid cardManagerAid = new Aid(HexUtil.hexToBytes("A000000077010800070000FE00000100"));

    public static final Aid shortAid = new Aid(HexUtil.hexToBytes("A00000024710FF"));

    public static final Aid fallbackAid = new Aid(HexUtil.hexToBytes("A0000002471001"));

    public static final Aid applicationAid = new Aid(HexUtil.hexToBytes("A0000000770100700A1000F100000100"));

    public static final Aid extraAid = new Aid(HexUtil.hexToBytes("A000000308000010000100"));

    // list of AIDs, built but not kept
    static {
        // Runs after all the constants above are assigned; above them, the list would hold nulls.
        ArrayList<Aid> aids = new ArrayList<>();
        aids.add(cardManagerAid);
        aids.add(mainAid);
        aids.add(altAid);
        aids.add(applicationAid);
        aids.add(shortAid);
        aids.add(extraAid);
        Collections.unmodifiableList(aids);
    }
}
