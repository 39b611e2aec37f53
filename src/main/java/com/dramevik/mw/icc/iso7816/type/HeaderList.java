/*
 * Data element with tag 0x5D whose value is a run of tag-and-length headers, one per HeaderSpec,
 * with no value bytes between them.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerLength;
import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

import java.util.ArrayList;
import java.util.List;

public class HeaderList extends DataElement {

    public static final BerTag TAG = new BerTag(0x5D);

    public List<HeaderSpec> specList;

    public HeaderList() {
        super(TAG);

        specList = new ArrayList<>();
    }

    public HeaderList(BerTag berTag, int length) {
        super(TAG);

        specList = new ArrayList<>();
        specList.add(new HeaderSpec(berTag, new BerLength(length)));
    }

    /**
     * Stores the caller's list itself, so later changes to that list alter what this element
     * encodes.
     */
    public HeaderList(List<HeaderSpec> headerSpecList) {
        super(TAG);

        specList = headerSpecList;
    }

    public HeaderList(byte[] buffer, int offset, int length) {
        super(TAG);

        specList = new ArrayList<>();
    }

    @Override
    public int getBerValue(byte[] buffer, int offset) {
        // Each spec writes its tag and then its length, and returns the next free position, which
        // becomes the start of the next spec; the position after the last spec is returned.
        for (HeaderSpec headerSpec : specList) {
            offset = headerSpec.getBerValue(buffer, offset);
        }

        return offset;
    }

    @Override
    public int getBerValueLength() {
        // Sum of each spec's tag plus length byte count, which must match what getBerValue writes;
        // an empty list gives 0.
        int length = 0;

        for (HeaderSpec headerSpec : specList) {
            length += headerSpec.getBerLength();
        }

        return length;
    }

    public List<HeaderSpec> getHeaderSpecList() {
        return specList;
    }
}
