/*
 * Contract for a card object that connects in a given mode, disconnects with optional reset,
 * reports its ATR and capabilities, and answers command APDUs with responses.
 */
package com.dramevik.mdw.smartcardio.callback;

import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;

public interface IVirtualCard {
	boolean connect(String mode);
	boolean disconnect(boolean reset);
	ATR getATR();
	boolean isContactLess();
	boolean isExtendedLengthApduSupported();
	ResponseAPDU transmit(CommandAPDU command);
}
