package app.reader.terminal;

import java.util.Timer;
import java.util.TimerTask;

import card.event.CardEvent;

/**
 * Polls for removal; on the first miss it reports once and cancels its own timer so no second
 * event fires.
 */
public class RemovalCheckTask extends TimerTask {

    public final NfcReader reader;

    // The timer this task is scheduled on; the reader makes a new one for each new tag.
    private final Timer timer;

    public RemovalCheckTask(NfcReader reader) {
        this.reader = reader;
        this.timer = reader.timer;
    }

    @Override
    public void run() {
        if (!reader.isCardPresent()) {
            NfcReader.logger.info("NFC Card is removed");
            reader.listener.onCardRemoved(reader, new CardEvent());
            // Cancelling from inside the task is allowed and lets the running call finish.
            timer.cancel();
            timer.purge();
        }
    }
}
