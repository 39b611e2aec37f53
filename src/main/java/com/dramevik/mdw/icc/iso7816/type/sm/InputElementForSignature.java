/*
 * Carries signature input bytes as an implicit octet string under 0x9A or its alternate 0x9B;
 * SmField registers both tags for it.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

/*
        <xsd:complexType name="InputElementForSignature">
                <xsd:simpleContent>
                        <xsd:restriction base="ByteArrayClass">
                                <xsd:attribute name="signatureInputElement" type="xsd:string" use="prohibited"
                                        fixed="inputElementForSignature"/>
                        </xsd:restriction>
                </xsd:simpleContent>
        </xsd:complexType>

        <!-- InputElementForSignature := '9A' -->
*/

public class InputElementForSignature extends ImplicitOctetString {
    public static final Tag tag = new Tag(0x9A);
    public static final Tag tagAlt = new Tag(0x9B);


    /**
     * Decoding constructor: the tag read from the data is kept, so a 0x9B element stays 0x9B.
     */
    public InputElementForSignature(Tag tag, byte[] buf, int offset, int length) {
        super(tag, buf, offset, length);
    }

    /**
     * true selects tagAlt 0x9B and false the primary 0x9A; the byte-array-only constructor always
     * uses 0x9A.
     */
    public InputElementForSignature(boolean b, byte[] bytes) {
        super(b ? tagAlt : tag, bytes);
    }

    public InputElementForSignature(byte[] bytes) {
        super(tag, bytes);
    }
}
