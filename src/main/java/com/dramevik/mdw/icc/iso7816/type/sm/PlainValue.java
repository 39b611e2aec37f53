/*
 * Carries raw bytes as an implicit octet string under 0x80 or its alternate 0x81; SmField
 * registers both, and the decoding constructor keeps the tag it receives.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

/*
        <xsd:complexType name="PlainValue">
                <xsd:simpleContent>
                        <xsd:restriction base="ByteArrayClass">
                                <xsd:attribute name="plainValue" type="xsd:string" use="prohibited" fixed="plainValue"/>
                        </xsd:restriction>
                </xsd:simpleContent>
        </xsd:complexType>
*/

public class PlainValue extends ImplicitOctetString {
    public static final Tag tag = new Tag(0x80);
    public static final Tag tagAlt = new Tag(0x81);


    public PlainValue(Tag tag, byte[] buf, int offset, int length) {
        super(tag, buf, offset, length);
    }

    /**
     * true picks 0x81 and false 0x80; the single-argument constructor always uses 0x80.
     */
    public PlainValue(boolean b, byte[] bytes) {
        super(b ? tagAlt : tag, bytes);
    }


    public PlainValue(byte[] bytes) {
        super(tag, bytes);
    }
}
