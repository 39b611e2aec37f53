/*
 * Holds signature bytes as an implicitly tagged octet string under the single tag 0x9E; both
 * constructors apply that tag, there is no alternate, and SmField registers only 0x9E for it.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.Tag;

/*
        <xsd:complexType name="DigitalSignature">
                <xsd:simpleContent>
                        <xsd:restriction base="ByteArrayClass">
                                <xsd:attribute name="signedData" type="xsd:string" use="prohibited"
                                        fixed="digitalSignature"/>
                        </xsd:restriction>
                </xsd:simpleContent>
        </xsd:complexType>
*/
public class DigitalSignature extends ImplicitOctetString {
    public static final Tag tag = new Tag(0x9E);

    public DigitalSignature(byte[] bytes) {
        super(tag, bytes);
    }

    /**
     * Decodes length bytes from offset in buf, still under 0x9E.
     */
    public DigitalSignature(byte[] buf, int offset, int length) {
        super(tag, buf, offset, length);
    }
}
