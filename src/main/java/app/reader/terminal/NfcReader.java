/*
 * Acts as an Android NFC reader-mode callback and as a card terminal. On tag discovery it stores
 * the tag's IsoDep, sets tagPresent, tells the listener a card was inserted and starts a periodic
 * RemovalCheckTask. connect opens the IsoDep and returns a new NfcCard. NfcCard, NfcBasicChannel
 * and the removal task read isoDep and tagPresent directly to judge presence and to transmit.
 */
package app.reader.terminal;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardAccessException;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CardTerminal2;
import app.smartcard.terminal.TerminalType;
import card.event.CardEvent;
import card.event.CardListener;
import apdu.length.LengthProvider;

public class NfcReader implements NfcAdapter.ReaderCallback, CardTerminal2 {

  public static final Logger logger = LoggerFactory.getLogger(NfcReader.class);

  public NfcAdapter nfcAdapter;

  public CardListener listener;

  public IsoDep isoDep;

  public Context context;

  public boolean tagPresent;

  public Timer timer = new Timer("NFC Tag Reader", true);

  public NfcReader(Activity activity, NfcAdapter nfcAdapter, CardListener listener) {
    this.nfcAdapter = nfcAdapter;
    this.listener = listener;
    this.tagPresent = false;
    this.context = activity;

    // Reader mode polls only NFC-A and NFC-B and skips the NDEF check; passing this as the
    // callback sends each discovery to onTagDiscovered.
    int flags = NfcAdapter.FLAG_READER_NFC_A; //Support IsoDep cards
    flags |= NfcAdapter.FLAG_READER_NFC_B;
    flags |= NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK; // Skip NDEF discovery
    nfcAdapter.enableReaderMode(activity, this, flags, null);
  }
  @Override
  public String getName(){
    return "NFC Reader";
  }
  @Override
  public Card2 connect(String protocol)
      throws CardException2 {
    if (isoDep == null) {
      throw new CardAccessException("IsoDep is null");
    }
    // Cleared before the link opens so that, once connected, presence depends only on the live
    // IsoDep.
    tagPresent = false;
    try {
      logger.debug("Connect (timeout = " + isoDep.getTimeout() + " ms)");
      isoDep.connect();

      // Set the timeout as soon as connected
      int timeout = 5000;
      // The timeout stays at 5000 ms unless the activity given to the constructor implements
      // LengthProvider, in which case getLength() supplies it.
      Context ctx = context;
      if (ctx instanceof LengthProvider) {
        LengthProvider lp = (LengthProvider) ctx;
        timeout = lp.getLength();
      }
      isoDep.setTimeout(timeout);
      logger.debug("IsoDep Timeout set to : " + isoDep.getTimeout() + " ms");
      return new NfcCard(this, protocol);
    } catch (IOException ex) {
      throw new CardException2("IOException in isoDep.connect() : " + ex.getMessage());
    }
  }
  @Override
  public TerminalType getType(){
    return TerminalType.NFC;
  }

  @Override
  public boolean isCardPresent() {
    // True between discovery (or a disconnect) and connect whatever the link state; after connect
    // only a live IsoDep counts.
    if (tagPresent == true || (isoDep != null && isoDep.isConnected())) {
      return true;
    }
    return false;
  }

  /*
   * ReaderCallback
   */
  @Override
  public void onTagDiscovered(Tag tag) {
    logger.debug("onTagDiscovered");

    tagPresent = true;
    isoDep = IsoDep.get(tag);

    CardEvent event = new CardEvent();
    listener.onCardInserted(this, event);

    // A cancelled Timer cannot schedule again, so the old removal check is stopped and a new
    // daemon timer is built. It has to be assigned before the task is created, because
    // RemovalCheckTask copies reader.timer in its constructor.
    timer.cancel();
    timer.purge();
    timer = new Timer("NFC Tag Reader", true);
    // The first check runs after 625 ms and then every 625 ms until the task finds the tag gone.
    timer.scheduleAtFixedRate(new RemovalCheckTask(this), 625, 625);
  }

}
