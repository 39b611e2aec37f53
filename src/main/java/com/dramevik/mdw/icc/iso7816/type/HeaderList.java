/*
 * Encodes a header list under tag 0x5D from a list of TlvReader entries, each made from a tag and
 * a length. The value is produced entry by entry, and its length is the sum of the entries'
 * lengths.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Length;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.piv.TlvReader;

import java.util.ArrayList;
import java.util.List;

public class HeaderList extends DataElement {
    public static final Tag tag = new Tag(0x5D);

    private List<TlvReader> headerSpecList = new ArrayList<TlvReader>();

    public HeaderList() {
        super(tag);
    }

    public HeaderList(Tag headerTag, int length) {
        super(tag);
        headerSpecList.add(new TlvReader(headerTag, new Length(length)));
    }

    /**
     * Keeps the caller's list itself, and getHeaderSpecList hands out that same list, so changes
     * made through either one alter the encoding.
     */
    public HeaderList(List<TlvReader> list) {
        super(tag);
        headerSpecList = list;
    }

    public HeaderList(byte[] b, int o, int l) {
        super(tag);
    }

    @Override
    public int getBerValue(byte[] buf, int off) {
        for (TlvReader e : headerSpecList) {
            off = e.decodeValue(buf, off);
        }
        return off;
    }

    @Override
    public int getBerValueLength() {
        return headerSpecList.stream().mapToInt(TlvReader::length).sum();
    }
    
    public List<TlvReader> getHeaderSpecList() {
        return headerSpecList;
    }
}
