package com.dramevik.mdw.smartcardio.stack;

import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;

import java.security.Key;

/**
 * Default implementation of a SecureMessaging.
 * No secure messaging is enabled for NOOP
 * 
 */
public final class NoOpSecureMessaging implements ISecureMessaging {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final ResponseAPDU decrypt(final ResponseAPDU commandApdu) {
		// Returns the response as it is, so values pass through transmitChained unchanged when no
		// secure messaging is set.
		return commandApdu;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final CommandAPDU encrypt(final CommandAPDU commandApdu) {
		return commandApdu;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean init(final Key keySession)  {
		// Always reports success without using the key, so a reset through this instance always
		// succeeds.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isInitialized() {
		// Returns false even though init has reported success.
		return false;
	}

}
