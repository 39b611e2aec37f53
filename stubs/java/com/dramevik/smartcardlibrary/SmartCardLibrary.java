package com.dramevik.smartcardlibrary;

import android.content.Context;

import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.standin.MemoryCard;

// Stand-in for the contact smart-card reader library of the tablets (not in the first commit, not
// served): only the members the mdw and the connector call. It stands for a device whose reader
// slot is empty until a test inserts a card (the in-memory MemoryCard): opening succeeds, the slot
// reports empty, and powering the card or sending an APDU fails; with a card in the slot, powering
// gives its ATR and APDUs go to it.

public final class SmartCardLibrary {

    /** Told when a card enters or leaves the slot. */
    public interface ContactCardCallback {
        void onSlotStatusChanged(boolean cardPresence);
    }

    /** isSlotEmpty: a card is present. */
    public static final int SLOT_CARD_PRESENT = 0;
    /** isSlotEmpty: the slot is empty. */
    public static final int SLOT_EMPTY = 1;

    private final int slot;
    private boolean opened;
    private ContactCardCallback callback;
    private String lastError = "";
    private MemoryCard card;

    public SmartCardLibrary(Context context, int slot) {
        this.slot = slot;
    }

    public boolean open() {
        opened = true;
        return true;
    }

    public void close() {
        opened = false;
    }

    public void registerSlotStatusCallback(ContactCardCallback callback) {
        this.callback = callback;
    }

    /** Puts a card in the slot (null takes it out) and tells the registered callback. */
    public void insertCard(MemoryCard card) {
        this.card = card;
        if (callback != null) {
            callback.onSlotStatusChanged(card != null);
        }
    }

    public int isSlotEmpty() {
        return card == null ? SLOT_EMPTY : SLOT_CARD_PRESENT;
    }

    /** The ATR of the card, empty when no card answers (see getLastReaderError). */
    public byte[] powerOnCard() {
        if (opened && card != null) {
            return card.getATR().getBytes();
        }
        lastError = opened ? "No card in slot " + slot : "Reader not opened";
        return new byte[0];
    }

    public boolean powerOffCard() {
        return true;
    }

    /** The response of the card, or null when the exchange failed (see getLastReaderError). */
    public byte[] sendApdu(byte[] command, int timeout, int retries) {
        if (opened && card != null) {
            return card.transmit(new CommandAPDU(command)).getBytes();
        }
        lastError = opened ? "No card in slot " + slot : "Reader not opened";
        return null;
    }

    public String getLastReaderError() {
        return lastError;
    }
}
