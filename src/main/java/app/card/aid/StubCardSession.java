/*
 * Concrete session that fills the remaining hooks of the abstract card session with no-ops: secure
 * mode does nothing, key authentication fails, file sizes parse as zero and signing builds no
 * commands.
 */
package app.card.aid;

import app.smartcard.terminal.CardException2;
import app.card.exception.SimpleCardException;
import app.crypto.keys.HashAlgorithm;
import app.crypto.keys.KeyAlgorithm;
import app.crypto.keys.KeyRecord;
import app.crypto.keys.PaddingScheme;
import app.smartcard.terminal.CommandApdu;
import app.card.transport.ApduTransceiver;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;

/**
 * Minimal session whose operations do nothing
 */
public class StubCardSession extends AbstractCardSession {
	public StubCardSession(ApduTransceiver cardChannel) {
		super(cardChannel);
	}

	@Override
	public void setSecureMode(boolean enableSecure) throws CardException2
	{
	}

	@Override
	public boolean authenticateWithKey(Key keyToBeChecked) throws CardException2
	{
		// Always fails, without sending anything to the card.
		return false;
	}


	@Override
	public int parseFileSize(byte[] fileCharacteristicData) throws SimpleCardException {
		
		// A size of zero makes readFile issue one READ BINARY with Le 0 and return an empty array
		// on a success status.
		return 0;
	}

	@Override
	public List<CommandApdu> buildSignCommands(KeyRecord signingRef, byte[] dataTobeSigned, KeyAlgorithm signatureAlgorithm, HashAlgorithm hashAlgorithm, PaddingScheme paddingScheme, boolean manageSecurityEnvironmentAtProc) throws CardException2 {
		// sign passes this empty list to transceiveAll, so its result depends on how the transport
		// handles an empty batch.
		return new ArrayList<>();
	}

}
