package com.dramevik.mdw.smartcardio.androidadapter;

import com.dramevik.mdw.smartcardio.callback.CallbackParameter;

import java.util.TimerTask;

final class NfcCardPresenceTask extends TimerTask {

    private NfcCardTerminal terminal;

    /**
     * Task to notify terminal when NFC Card is removed
     *
     * @param ctx the NFC Terminal instance
     */
    NfcCardPresenceTask(NfcCardTerminal ctx) {
        super();
        this.terminal = ctx;
    }

    @Override
    public final void run() {
        // It reports removal once and then stops its own timer, so it does not repeat.
        if (!terminal.isCardPresent()) {
            NfcCardTerminal.log.info("NFC Card is removed");
            terminal.listener.cardRemoved(terminal, new CallbackParameter());
            terminal.timer.cancel();
            terminal.timer.purge();
        }
    }
}
