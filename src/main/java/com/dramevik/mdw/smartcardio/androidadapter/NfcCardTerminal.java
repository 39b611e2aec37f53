/*
 * Turns Android NFC reader-mode callbacks into the ICardTerminal model. Each discovered tag
 * replaces the stored IsoDep, marks a tag present, notifies the listener and restarts a daemon
 * Timer that runs NfcCardPresenceTask to report removal. connect opens the IsoDep, sets its
 * timeout and returns an NfcCard that keeps reading the IsoDep through getIsoDep. timer, listener
 * and log are package-visible because the presence task uses all three.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CardNotPresentException;
import com.dramevik.mdw.smartcardio.ICard;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.androidadapter.nfc.INfcContext;
import com.dramevik.mdw.smartcardio.callback.CallbackParameter;
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener;

import java.io.IOException;
import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Low level implementation for Android devices supporting NFC
 */
public class NfcCardTerminal implements NfcAdapter.ReaderCallback, ICardTerminal {

    static final Logger log = LoggerFactory.getLogger(NfcCardTerminal.class);

    /**
     * A daemon timer, so it does not keep the process alive; onTagDiscovered replaces it for each
     * tag.
     */
    Timer timer = new Timer("NFC Tag Reader", true);
    ICardTerminalListener listener;
    private NfcAdapter adapter;
    /**
     * True from tag discovery until connect; afterwards presence depends only on the IsoDep
     * connection.
     */
    private boolean tagPresent;
    private Context context;
    private IsoDep isoDep;

    public NfcCardTerminal(final Activity ctx, final NfcAdapter adapter, final ICardTerminalListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        this.tagPresent = false;
        this.context = ctx;
        // Reader mode polls NFC-A and NFC-B and skips NDEF checking, so the callback gets the raw
        // tag; no extras bundle is passed.
        adapter.enableReaderMode(ctx, this, (NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK), null);
    }

    public final IsoDep getIsoDep() {
        return isoDep;
    }

    public void close() throws CardException {
        log.debug("close");
        if (isCardPresent()) {
            log.info("Disconnect card");
            try {
                if (isoDep != null) {
                    isoDep.close();
                }
            } catch (IOException e) {
                log.warn("An exception occurred while disconnecting card", e);
            }
        }
        log.info("Disable NFC Reader mode");
        // The cast holds because the constructor accepts only an Activity as the context.
        adapter.disableReaderMode((Activity) this.context);
    }

    public ICard connect(String protocol) throws CardException {
        if (isoDep == null) {
            throw new CardNotPresentException("IsoDep is null");
        }
        // Cleared before connecting. If connect then throws, isCardPresent is false and the
        // presence task reports removal on its next run.
        tagPresent = false;
        try {
            log.debug("Connect (timeout = " + isoDep.getTimeout() + " ms)");
            isoDep.connect();
            // The timeout is 5000 ms unless the context implements INfcContext, whose getTimeout
            // value replaces it.
            int defaultTimeout = 5000;
            if (context instanceof INfcContext) {
                defaultTimeout = ((INfcContext) context).getTimeout();
            }
            isoDep.setTimeout(defaultTimeout);
            log.debug("IsoDep Timeout set to : " + isoDep.getTimeout() + " ms");
            return new NfcCard(this, protocol);
        } catch (IOException e) {
            throw new CardException("IOException in isoDep.connect() : " + e.getMessage());
        }
    }

    @Override
    public String getName() {
        return "NFC Reader";
    }

    @Override
    public TerminalType getType() {
        return TerminalType.NFC;
    }

    @Override
    public boolean isCardPresent() {
        // For example, right after discovery it returns true through tagPresent. After connect it
        // returns true only while isConnected does.
        return tagPresent || (isoDep != null && isoDep.isConnected());
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        log.debug("onTagDiscovered");
        isoDep = IsoDep.get(tag);
        tagPresent = true;
        CallbackParameter params = new CallbackParameter();
        params.setIsoTag(tag);
        listener.cardInserted(this, params);
        // Poll periodically to detect card removal
        timer.cancel();
        timer.purge();
        timer = new Timer("NFC Tag Reader", true);
        // The first presence check runs 625 ms after discovery and then every 625 ms.
        timer.scheduleAtFixedRate(new NfcCardPresenceTask(this), 625L, 625L);
    }

    @Override
    public boolean waitForCardAbsent(long timeout) throws CardException {
        return false;
    }

    @Override
    public boolean waitForCardPresent(long timeout) throws CardException {
        return false;
    }
}
