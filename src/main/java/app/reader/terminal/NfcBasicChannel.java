/*
 * Sends APDUs to an NFC tag over the IsoDep link held by the owning card's reader, and logs each
 * command and reply at debug level. The IsoDep is fetched from the reader on every transmit, so a
 * tag the reader rediscovers is used without building a new channel.
 */
package app.reader.terminal;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.exception.WrappedRuntimeException;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardAccessException;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;

public class NfcBasicChannel implements CardChannel2 {

  public static final Logger logger = LoggerFactory.getLogger(NfcBasicChannel.class);

  public NfcCard card;

  public NfcBasicChannel(NfcCard card) {
    this.card = card;
  }

  @Override
  public Card2 getCard() {
    return card;
  }

  @Override
  public boolean isOpen() {
    return true;
  }

  @Override
  public ResponseApdu transmit(CommandApdu command) throws CardException2 {
    Objects.requireNonNull(command, "Null command");
    // Read on each call rather than cached, because the reader replaces this field each time a tag
    // is discovered.
    IsoDep dep = card.reader.isoDep;
    if (dep == null) {
      throw new CardAccessException("IsoDep is null");
    }

    try {
      logger.debug(String.format(" >> %s", command.toString()));
      byte[] r = dep.transceive(command.getBytes());
      ResponseApdu response = new ResponseApdu(r);
      logger.debug(String.format(" << %s", response.toString()));
      return response;
    } catch (TagLostException ex) {
      throw new WrappedRuntimeException(ex);
    } catch (IOException ex) {
      throw new CardException2(ex);
    }
  }
}
