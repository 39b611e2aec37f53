/*
 * Gives another element a new tag by writing the content's getBerElement output as this element's
 * value and reporting getBerElementLength as its length.
 */
package com.dramevik.mw.icc.asn1.type;

public class WrappedDataElement extends DataElement {

    public DataElement content;

    public WrappedDataElement(BerTag ti, DataElement de) {
        super(ti);

        this.content = de;
    }

    @Override
    public int getBerValue(byte[] b, int offset) {
        return content.getBerElement(b, offset);
    }

    @Override
    public int getBerValueLength() {
        return content.getBerElementLength();
    }
}
