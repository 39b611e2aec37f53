/*
 * Wraps a short value under the fixed tag 0x99; SmField maps 0x99 to SecuredSw instead, so this
 * class is not produced there.
 */
package com.dramevik.mdw.icc.iso7816.type.sm;

import com.dramevik.mdw.icc.asn1.type.ImplicitShort;
import com.dramevik.mdw.icc.asn1.type.Tag;

public class ProcessingStatus extends ImplicitShort {

    public static final Tag tag = new Tag(0x99);

    public ProcessingStatus(int status) {
        super(tag, status);
    }

    public ProcessingStatus(byte[] buf, int offset, int length) {
        super(tag, buf, offset, length);
    }
}
