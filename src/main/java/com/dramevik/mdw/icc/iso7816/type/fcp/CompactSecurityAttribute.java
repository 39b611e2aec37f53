/*
 * Represents a tag-0x8C value as a list of signature schemes, each of which is checked and encoded
 * on its own. Most constructors wrap one scheme, the list constructor keeps the given list, and
 * the buffer constructor splits the value into consecutive schemes. allows asks each scheme in
 * turn and succeeds on the first grant. getBerValueLength and getBerValue sum and write the
 * schemes in the same list order, so the predicted length matches the bytes written.
 */
package com.dramevik.mdw.icc.iso7816.type.fcp;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.fcp.secattr.AccessModeByte;
import com.dramevik.mdw.icc.iso7816.type.fcp.secattr.SecurityConditionByte;
import com.dramevik.mdw.security.SignatureScheme;

import java.util.ArrayList;
import java.util.List;

public class CompactSecurityAttribute extends DataElement {

    private static Tag TAG = new Tag(0x8c);
    private List<SignatureScheme> schemes;

    public CompactSecurityAttribute() {
        super(TAG);

        this.schemes = new ArrayList<SignatureScheme>();
        this.schemes.add(new SignatureScheme());
    }

    public CompactSecurityAttribute(int accessMode, List<SecurityConditionByte> scbs) {
        super(TAG);

        this.schemes = new ArrayList<SignatureScheme>();
        this.schemes.add(new SignatureScheme(accessMode, scbs));
    }

    public CompactSecurityAttribute(int accessMode, int... sms) {
        super(TAG);

        this.schemes = new ArrayList<SignatureScheme>();
        this.schemes.add(new SignatureScheme(accessMode, sms));
    }

    public CompactSecurityAttribute(int accessMode, SecurityConditionByte... scbs) {
        super(TAG);

        this.schemes = new ArrayList<SignatureScheme>();
        this.schemes.add(new SignatureScheme(accessMode, scbs));
    }

    public CompactSecurityAttribute(SignatureScheme scheme) {
        super(TAG);

        this.schemes = new ArrayList<SignatureScheme>();
        this.schemes.add(scheme);
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list change this
     * attribute.
     */
    public CompactSecurityAttribute(List<SignatureScheme> schemes) {
        super(TAG);
        this.schemes = schemes;
    }

    public CompactSecurityAttribute(byte[] buffer, int offset, int limit) {
        super(TAG);

        this.schemes = new ArrayList<SignatureScheme>();

        while (limit > 0) {
            // Each scheme spans one leading access-mode byte plus the count
            // AccessModeByte.countBits returns for it.
            int length = 1 + AccessModeByte.countBits(buffer[offset]);
            SignatureScheme scheme = new SignatureScheme(buffer, offset, length);
            this.schemes.add(scheme);
            offset += length;
            limit -= length;
        }

        // The loop ends once limit reaches zero or less. A negative limit means the last scheme
        // claimed more bytes than remained, for example 2 bytes left but a 3-byte scheme.
        if (limit != 0) {
            throw new RuntimeException("malformed CSA");
        }
    }

    /**
     * Returns true on the first scheme that grants access. An empty scheme list, such as one
     * decoded from a zero-length value, grants nothing.
     */
    public boolean allows(int am, int sm) {
        for (SignatureScheme scheme : this.schemes) {
            if (scheme.isAccessGranted(am, sm)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getBerValue(byte[] buffer, int offset) {
        for (SignatureScheme scheme : this.schemes) {
            offset = scheme.writeTo(buffer, offset);
        }

        return offset;
    }

    @Override
    public int getBerValueLength() {
        int length = 0;

        for (SignatureScheme scheme : this.schemes) {
            length += scheme.getLength();
        }

        return length;
    }
}
