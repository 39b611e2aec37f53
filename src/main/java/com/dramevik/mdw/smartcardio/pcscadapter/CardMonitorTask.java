/*
 * Timer task that polls one PC/SC terminal and turns presence changes into listener events. Each
 * run checks whether a card is present and then waits up to 2000 ms for the opposite state,
 * raising cardRemoved or cardInserted with a fresh empty CallbackParameter if that change happens.
 * A smartcardio CardException stops the terminal's monitor timer, and with it all further events.
 */
package com.dramevik.mdw.smartcardio.pcscadapter;

import com.dramevik.mdw.smartcardio.callback.CallbackParameter;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class CardMonitorTask extends TimerTask {
	private PcscCardTerminal terminal;
	private final Logger log = LoggerFactory.getLogger("PC/SC Card Event Monitor");

	CardMonitorTask(PcscCardTerminal terminal) {
		this.terminal = terminal;
	}

	/**
	 * This method is called by the timer periodically
	 */
	@Override
	public final void run() {
		try {
			// Check for connected cards
			if (terminal.terminal.isCardPresent()) {
				if (terminal.terminal.waitForCardAbsent(2000)) {
					CallbackParameter parameter = new CallbackParameter();
					terminal.listener.cardRemoved(terminal, parameter);
				}
			} else {
				if (terminal.terminal.waitForCardPresent(2000)) {
					CallbackParameter parameter = new CallbackParameter();
					terminal.listener.cardInserted(terminal, parameter);
				}
			}
		} catch (javax.smartcardio.CardException ex) {
			log.error("An exception occurred while monitoring PC/SC card", ex);
			// Cancel followed by purge discards the timer and its queued runs; the timer cannot be
			// restarted afterwards.
			terminal.monitorTimer.cancel();
			terminal.monitorTimer.purge();
		}
	}
}
