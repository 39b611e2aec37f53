package app.card.pcsc;

import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CardTerminal2;
import app.smartcard.terminal.TerminalType;
import card.event.CardListener;

import java.util.Timer;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The code to inspect for and report card events for a single PC/SC
 * card reader device.
 *
 */
public class PcscTerminal implements CardTerminal2
{
    public static final Logger logger = LoggerFactory.getLogger(PcscTerminal.class);

    /**
     * A daemon timer, so it does not keep the JVM running. There is one per terminal.
     */
    public Timer timer = new Timer("PC/SC Card Event Monitor", true);

    /**
     * Represents the event receiving object to use.
     */
    public CardListener listener;

    /**
     * The internal terminal connector.
     */
    public CardTerminal terminal;

    /**
     * Prepares a new PC/SC terminal for use.
     *
     * @param terminal The raw terminal from the PC/SC layer.
     * @param listener The card event listener.
     */
    public PcscTerminal(CardTerminal terminal, CardListener listener) {
        this.listener = listener;
        this.terminal = terminal;
        logger.debug("New terminal " + terminal.getName());

        // Starts monitoring straight away. The 2000 ms period matches the wait inside the task, so
        // each run can fill its slot.
        this.timer.scheduleAtFixedRate(
                new PcscCardMonitorTask(this),
                0,
                2000
        );
    }

    @Override
    public Card2 connect(String s) throws CardException2 {
        logger.debug("connect " + s);
        try {
            // The string picks the PC/SC protocol for the connection, for example "T=0", "T=1" or
            // "*".
            return new PcscCardConnection(this, this.terminal.connect(s));
        } catch (CardException e) {
            throw new CardException2(e);
        }
    }

    @Override
    public String getName() {
        return terminal.getName();
    }

    @Override
    public TerminalType getType() {
        return TerminalType.PCSC;
    }

    @Override
    public boolean isCardPresent() throws CardException2 {
        try {
            return this.terminal.isCardPresent();
        } catch (CardException e) {
            throw new CardException2(e);
        }
    }
}
