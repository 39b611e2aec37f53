/*
 * Represents a tag connected through NfcReader and tracks its state as OK, REMOVED or
 * DISCONNECTED. The state starts at OK. updateCardPresence moves it to REMOVED when the reader
 * stops seeing the tag, and disconnect moves it to DISCONNECTED. Once it has left OK,
 * ensureConnected makes connect, beginExclusive and getChannel throw. The single NfcBasicChannel
 * built in the constructor does the actual exchange.
 */
package app.reader.terminal;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.smartcard.terminal.Atr;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CardException2;

public class NfcCard extends Card2 {

  public static final Logger logger = LoggerFactory.getLogger(NfcCard.class);

  public final NfcBasicChannel channel;

  public NfcReader reader;

  public NfcCard(NfcReader reader, String protocol) {
    super(reader);
    this.channel = new NfcBasicChannel(this);
    this.reader = reader;
    this.state = State.OK;
  }

  @Override
  public void connect() throws CardException2 {
    ensureConnected();
  }
  @Override
  public void disconnect(boolean resetCard)
      throws CardException2 {
    if (resetCard){
      logger.warn("WARM_RESET command is not supported");
    }
    // A card that is already REMOVED or DISCONNECTED returns here without closing IsoDep, so a
    // second disconnect does nothing.
    if (!updateCardPresence()) {
      logger.warn("Card is not connected");
      return;
    }
    try {
      if (reader.isoDep != null) {
        // The tag stays in the field: it counts as discovered again, so a connect (a reconnect) may follow.
        reader.tagPresent = true;
        reader.isoDep.close();
      }
    } catch (IOException ex) {
      throw new CardException2("IOException in isoDep.close() : " + ex.getMessage());
    } finally {
      // Set in finally so the card counts as disconnected even when close throws.
      state = State.DISCONNECTED;
    }
  }

  @Override
  public Atr getAtr() {
    if (!updateCardPresence()) {
      logger.warn("Card is not connected");
      return new Atr(new byte[0]);
    }
    IsoDep itf = reader.isoDep;
    if (itf == null) {
      logger.error("IsoDep is null");
      return new Atr(new byte[0]);
    }
    // The tag's historical bytes serve as the ATR; an empty ATR comes back when the card is gone
    // or no IsoDep exists.
    return new Atr(itf.getHistoricalBytes());
  }

  @Override
  public void beginExclusive() throws CardException2 {
    ensureConnected();
  }

  @Override
  public CardChannel2 getChannel() {
    ensureConnected();
    return channel;
  }

  /**
   * volatile, so a state change made on one thread is seen by other threads without locking.
   */
  public volatile State state;

  public final void ensureConnected() {
    State current = state;
    if (current == State.DISCONNECTED) {
      throw new IllegalStateException("Card has been disconnected");
    }
    if (current == State.REMOVED) {
      throw new IllegalStateException("Card has been removed");
    }
  }

  /**
   * Returns true only while the state is OK and the reader still reports a tag. A failed check is
   * permanent, because no code here sets the state back to OK.
   */
  public final boolean updateCardPresence() {
    if (state != State.OK) {
      return false;
    }
    if (!reader.isCardPresent()) {
      state = State.REMOVED;
      return false;
    }
    return true;
  }
  @Override
  public boolean isConnected() {
    IsoDep itf = reader.isoDep;
    if (itf == null) {
      logger.error("IsoDep is null");
      return false;
    }
    // Reports whether the link to the tag is open.
    return itf.isConnected();
  }

  public enum State { OK, REMOVED, DISCONNECTED };

}
