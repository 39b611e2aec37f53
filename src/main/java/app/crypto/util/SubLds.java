/*
 * Walks a byte array of tag-length-value elements. findTag searches forward from tagOffset for a
 * tag's bytes. On a match it records the tag, its position and the BER length read after it.
 * getContent then copies the value, and advance moves tagOffset past the whole element, so a
 * successful findTag must come first.
 */
package app.crypto.util;

import java.util.Arrays;

import app.card.file.CardUtils;

public class SubLds {

    public byte[] tag;
    public final byte[] data;
    /**
     * Start of the search for findTag; after a match, the index of the tag's first byte.
     */
    public int tagOffset;
    public int length;
    public int lengthOfLength;

    public boolean findTag(byte[] tag) {
        final byte[] data = this.data;
        int startPos = tagOffset;
        int endPos = data.length;

        // Clamps the search window to the array, so a negative or too large tagOffset cannot index
        // outside data.
        int bound0 = Math.min(Math.max(0, startPos), data.length);
        int bound1 = Math.min(Math.max(bound0, endPos), data.length);
        int matchPos = -1;
        // Knuth-Morris-Pratt search for the tag starting at the current offset
        if (tag != null) {
            int[] table = new int[tag.length];
            int k = 0;
            // Builds the failure table: table[pos] is the length of the longest proper prefix of
            // tag that also ends at pos.
            for (int pos = 1; pos < tag.length; pos++) {
                while ((k > 0) && (tag[k] != tag[pos])) {
                    k = table[k - 1];
                }
                if (tag[k] == tag[pos]) {
                    k++;
                }
                table[pos] = k;
            }
            if (data.length != 0) {
                k = 0;
                for (int pos = bound0; pos < bound1; pos++) {
                    while ((k > 0) && (tag[k] != data[pos])) {
                        k = table[k - 1];
                    }
                    if (tag[k] == data[pos]) {
                        k++;
                    }
                    if (k == tag.length) {
                        matchPos = (pos - tag.length) + 1;
                        break;
                    }
                }
            }
        }
        // With no match, or a null tag, every field keeps its value.
        if (matchPos == -1) {
            return false;
        }
        this.tag = tag;
        tagOffset = matchPos;
        length = CardUtils.readBerLength(this.data, matchPos + tag.length);
        lengthOfLength = CardUtils.berLengthSize(length);
        return true;
    }

    public SubLds(byte[] data) {
        this.data = data;
        tagOffset = 0;
    }

    public byte[] getContent() {
        // Example: a 2-byte tag at offset 5 with a 1-byte length field of 10 gives content bytes 8
        // to 17.
        int off = tagOffset + tag.length + lengthOfLength;
        return Arrays.copyOfRange(data, off, off + length);
    }

    public void advance() {
        tagOffset += tag.length + lengthOfLength + length;
    }

    @Override
    public String toString() {
        return "SubLDS [tag=" + Arrays.toString(tag) + ", tagOffset=" + tagOffset + ", length=" + length + "]";
    }

}
