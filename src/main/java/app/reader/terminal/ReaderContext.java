/*
 * Holds the state shared by the USB reader helpers: the terminals list and eventSink from
 * AndroidCardTerminals, the Android context, the single Reader and the receiver for its USB
 * broadcasts. AndroidCardTerminals fills in reader and readerFound after construction, and
 * AcsStateListener and UsbReaderReceiver read these fields back through their owner reference.
 */
package app.reader.terminal;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.acs.smartcard.Reader;

import app.smartcard.terminal.CardTerminal2;
import card.event.CardListener;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State and availability manager for device Readers
 */

public class ReaderContext {

    /**
     * Indexed by Reader card state when logging transitions; AcsStateListener clamps states into
     * this range before the lookup.
     */
    public static final String[] stateNames = {
            "Unknown", "Absent", "Present", "Swallowed", "Powered", "Negotiable", "Specific"};
    public static final Logger logger = LoggerFactory.getLogger(ReaderContext.class);

    public List<CardTerminal2> terminals;
    public BroadcastReceiver usbReceiver;

    public boolean readerFound = false;
    public Reader reader;
    public CardListener eventSink;
    public Context context;


    public ReaderContext(Context context, List<CardTerminal2> terminals, CardListener eventSink) {
        // The receiver exists from construction, while reader stays null until
        // AndroidCardTerminals assigns it, which is why the receiver checks reader for null.
        usbReceiver = new UsbReaderReceiver(this);
        this.terminals = terminals;
        this.eventSink = eventSink;
        this.context = context;
    }

}
