/*
 * Carries command APDUs to the card through the Scard handle owned by the CoppernicCardConnection
 * that created the channel. transmit sends the APDU bytes with this channel's protocol information
 * and turns any non-OK transport result into CardException2. It then logs the parts of the reply
 * and returns data and status joined into one ResponseApdu.
 */
package app.reader.terminal;

import fr.coppernic.sdk.pcsc.ApduResponse;
import fr.coppernic.sdk.pcsc.ProtocolControlInformation;
import fr.coppernic.sdk.utils.core.CpcResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.file.CardUtils;
import app.crypto.util.HexUtil;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;

public class CoppernicBasicChannel implements app.smartcard.terminal.CardChannel2 {
    public static final Logger logger = LoggerFactory.getLogger(CoppernicBasicChannel.class);
    /**
     * Passed to scard.transmit as both the send and the receive protocol information.
     */
    public ProtocolControlInformation protocol;
    public CoppernicCardConnection connection;

    public CoppernicBasicChannel(CoppernicCardConnection coppernicCardConnection, ProtocolControlInformation protocol) {
        logger.debug("AdapterCoppernicCardChannel()");
        this.protocol = protocol;
        this.connection = coppernicCardConnection;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public ResponseApdu transmit(CommandApdu apdu) throws CardException2 {
        logger.debug("transmit");
        ApduResponse apduResponse = new ApduResponse();

        logger.debug(" >> " + apdu.toString());
        // No lock is taken here; a caller needing the reader to itself wraps its calls in
        // beginExclusive and endExclusive on the connection.
        CpcResult.RESULT res = connection.scard.transmit(protocol, apdu.getBytes(), protocol, apduResponse);

        // Only the transport result is checked: a reply whose status bytes report an error from
        // the card, such as 6A 82, is still returned normally.
        if (res != CpcResult.RESULT.OK) {
            throw new CardException2("Error transmitting command", new CpcResult.ResultException(res));
        }

        logger.debug("Transmission " + (apduResponse.getCommandSucceeded() ? "OK" : "KO"));
        logger.debug("Response Data   "
                + HexUtil.bytesToSpacedHex(apduResponse.getData(), true));
        logger.debug("Response Status "
                + HexUtil.bytesToSpacedHex(apduResponse.getStatus(), true));
        logger.debug("Status result   " + apduResponse.getSatusAsResult().name()
                + " " + apduResponse.getSatusAsResult().getMessage());
        logger.debug("Failed reason   " + Byte.toString(apduResponse.getFailedReason()));

        // ResponseApdu expects data followed by the two status bytes. For example, data 90 12
        // with status 90 00 becomes 90 12 90 00.
        ResponseApdu response = new ResponseApdu(CardUtils.concat(apduResponse.getData(), apduResponse.getStatus()));

        logger.debug(" << " + response.toString());

        return response;
    }

    /**
     * Returns the connection this channel was made from, not a new one.
     */
    @Override
    public Card2 getCard() {
        return connection;
    }

}
