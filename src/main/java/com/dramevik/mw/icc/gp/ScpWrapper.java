/*
 * Base for per-level command wrappers, each bound to the ScpManager whose channel state it uses.
 */
package com.dramevik.mw.icc.gp;

import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;

public abstract class ScpWrapper {

	public static final int MAC_LENGTH = 8;
	
	public ScpManager scpManager;
	public ScpWrapper(ScpManager scpManager) {
		this.scpManager = scpManager;
	}
	
	public abstract CommandApdu wrap(CommandApdu apdu);
}
