/*
 * Polls the Coppernic terminal's card state on each timer tick and turns changes into listener
 * events. While a card is marked present it calls scard.cardStatus, and anything other than an OK
 * result with an active or inactive card clears the flag and fires cardRemoved. While no card is
 * marked present it tries scard.connect on the reader name, and success sets the flag and fires
 * cardInserted. All of this runs under the terminal's lock, which connect, isCardPresent and close
 * also take.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import com.dramevik.mdw.smartcardio.callback.CallbackParameter;

import fr.coppernic.sdk.pcsc.CardState;
import fr.coppernic.sdk.utils.core.CpcResult;

import java.util.TimerTask;

final class CardStatusTask extends TimerTask {
    CardStatusTask(final CoppernicCardTerminal.CoppernicPowerListener powerListener) {
        this.powerListener = powerListener;
    }

    @Override
    public final void run() {
        CardState state;

        this.powerListener.terminal.lock.lock();

        try {
            if (this.powerListener.terminal.cardPresent.get()) {
                state = new CardState();
                this.powerListener.terminal.cardPresent.set((this.powerListener.terminal.scard.cardStatus(state) == CpcResult.RESULT.OK) &&
                        (state.getState().equals(CardState.State.iccPresentAndActive) ||
                                (state.getState().equals(CardState.State.iccPresentAndInactive))));
                if (!this.powerListener.terminal.cardPresent.get()) {
                    this.powerListener.terminal.listener.cardRemoved(powerListener.terminal, new CallbackParameter());
                }
            } else {
                if (this.powerListener.terminal.scard.connect(this.powerListener.terminal.readerName) == CpcResult.RESULT.OK) {
                    this.powerListener.terminal.cardPresent.set(true);
                    this.powerListener.terminal.listener.cardInserted(powerListener.terminal, new CallbackParameter());
                }
            }
        } finally {
            this.powerListener.terminal.lock.unlock();
        }
    }

    private CoppernicCardTerminal.CoppernicPowerListener powerListener;
}
