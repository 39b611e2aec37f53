/*
 * Represents a one-byte command message under cmdTag whose code must lie in 0 to 5, checked both
 * when building from a code and when decoding from a buffer.
 */
package com.dramevik.mdw.icc.iso7816.stack.remote;

import com.dramevik.mdw.icc.asn1.type.ImplicitByte;

public class CmdMsg extends ImplicitByte {
	
	static {
		new CmdMsg(0);
		new CmdMsg(1);
		new CmdMsg(2);
		new CmdMsg(3);
		new CmdMsg(5);
	}

	public CmdMsg(int code) {
		super(MessageTags.cmdTag, code);
		// The check runs after the super call, which Java requires to come first, so an invalid
		// code reaches ImplicitByte before being rejected.
		if ((code < 0) || (code > 5)) {
			throw new RuntimeException("command code");
		}
	}
	
	/**
	 * Decoded codes are limited to 0 to 5, matching the codes accepted when building.
	 */
	public CmdMsg(byte[] buffer, int offset, int len) {
		super(MessageTags.cmdTag, buffer, offset, len);
		int code = this.getValue();
		if ((code < 0) || (code > 5)) {
			throw new RuntimeException("command code");
		}
	}
}
