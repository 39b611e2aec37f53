package app.reader.terminal;

import java.util.TimerTask;

import card.event.CardEvent;

/**
 * Polls for removal; on the first miss it reports once and cancels its own timer so no second
 * event fires.
 */
public class RemovalCheckTask extends TimerTask {

    public final NfcReader reader;

    public RemovalCheckTask(NfcReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        if (!reader.isCardPresent()) {
            NfcReader.logger.info("NFC Card is removed");
            reader.listener.onCardRemoved(reader, new CardEvent());
            // Cancelling from inside the task is allowed and lets the running call finish.
            reader.timer.cancel();
            reader.timer.purge();
        }
    }
}
