package com.dramevik.mdw.smartcardio.androidadapter;

import com.dramevik.mdw.smartcardio.callback.CallbackParameter;

import java.util.Timer;
import java.util.TimerTask;

final class NfcCardPresenceTask extends TimerTask {

    private NfcCardTerminal terminal;

    // The timer this task is scheduled on; the terminal makes a new one for each new tag.
    private final Timer timer;

    /**
     * Task to notify terminal when NFC Card is removed
     *
     * @param ctx the NFC Terminal instance
     */
    NfcCardPresenceTask(NfcCardTerminal ctx) {
        super();
        this.terminal = ctx;
        this.timer = ctx.timer;
    }

    @Override
    public final void run() {
        // It reports removal once and then stops its own timer, so it does not repeat.
        if (!terminal.isCardPresent()) {
            NfcCardTerminal.log.info("NFC Card is removed");
            terminal.listener.cardRemoved(terminal, new CallbackParameter());
            timer.cancel();
            timer.purge();
        }
    }
}
