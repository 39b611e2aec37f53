/*
 * Wraps ATR bytes as an implicitly tagged octet string under atrTag, built from a ByteArrayCopy or
 * decoded from a buffer slice. getAtr hands the bytes back as a new ByteArrayCopy.
 */
package com.dramevik.mdw.icc.iso7816.stack.remote;

import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.iso7816.type.ByteArrayCopy;

public class AtrMsg extends ImplicitOctetString {
	public AtrMsg(ByteArrayCopy atr) {
		super(MessageTags.atrTag, atr.getData());
	}
	public AtrMsg(byte[] buffer, int offset, int len) {
		super(MessageTags.atrTag, buffer, offset, len);
	}
	public ByteArrayCopy getAtr() {
		return new ByteArrayCopy(this.getBytes());
	}
}
