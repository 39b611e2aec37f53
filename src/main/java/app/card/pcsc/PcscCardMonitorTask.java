package app.card.pcsc;

import card.event.CardEvent;

import java.util.TimerTask;

import javax.smartcardio.CardException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reusable class for monitoring card insertion and removal events on a
 * PC/SC reader.
 *
 */
public class PcscCardMonitorTask extends TimerTask
{
    /**
     * The logging facility to use for reporting any errors in this class.
     */
    public final Logger logger;

    /**
     * The terminal being monitored.
     */
    public final PcscTerminal terminal;

    public PcscCardMonitorTask(PcscTerminal terminal) {
        this.logger = LoggerFactory.getLogger("PC/SC Card Event Monitor");
        this.terminal = terminal;
    }

    /**
     * Waits for a card removal or insertion and reports it to the listener.
     * On failure the monitoring timer is stopped.
     */
    @Override
    public void run() {
        // Each run waits up to 2000 ms for the card state to change and reports the change if it
        // happens in that time.
        try {
            if (this.terminal.terminal.isCardPresent()) {
                // Raises a removal event only if the card leaves within the wait.
                if (this.terminal.terminal.waitForCardAbsent(2000)) {
                    this.terminal.listener.onCardRemoved(
                            terminal, new CardEvent());
                }
            } else {
                if (this.terminal.terminal.waitForCardPresent(2000)) {
                    this.terminal.listener.onCardInserted(
                            terminal, new CardEvent());
                }
            }
        } catch (CardException e1) {
            logger.error("An exception occurred while monitoring PC/SC card", e1);
            this.terminal.timer.cancel();
            this.terminal.timer.purge();
        }
    }
}
