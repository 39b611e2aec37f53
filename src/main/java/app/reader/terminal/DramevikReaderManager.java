/*
 * Holds the shared terminal list and listener and a SmartCardLibrary built from the context.
 * enable opens the library and, on success, appends a DramevikCardTerminal and tells the listener
 * about that last element; a failed open only logs.
 */
package app.reader.terminal;

import android.content.Context;

import com.dramevik.smartcardlibrary.SmartCardLibrary;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import card.event.CardEvent;
import card.event.CardListener;
import app.smartcard.terminal.CardTerminal2;

/**
 * Opens the Dramevik library and adds one terminal to the shared list when it succeeds.
 */
public class DramevikReaderManager {
    public static final Logger logger = LoggerFactory.getLogger(DramevikReaderManager.class);
    public SmartCardLibrary library;
    public List<CardTerminal2> terminals;
    public CardListener listener;

    public DramevikReaderManager(Context context, List<CardTerminal2> idterminals, CardListener idlistener) {
        terminals = idterminals;
        listener = idlistener;
        library = new SmartCardLibrary(context, 1);
    }

    /**
     * No enabled flag is kept, so each call whose open() succeeds appends another terminal to the
     * list.
     */
    public void enable() {
        logger.debug("enable");

        if (library.open()) {
            terminals.add(new DramevikCardTerminal(library, listener));

            listener.onCardTerminalAdded(
                    terminals.get(terminals.size() - 1),
                    new CardEvent()
            );

        } else {
            logger.error("Failed to add new terminal");
        }
    }
}
