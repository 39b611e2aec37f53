/*
 * Adds one two-byte constant, 53 00, on top of the inherited AidPlaceholder members.
 */
package app.secure.status;

import app.card.aid.AidPlaceholder;

public class ApduConstants extends AidPlaceholder {
    public static final byte[] statusBytes = new byte[]{0x53, 0x00};
}
