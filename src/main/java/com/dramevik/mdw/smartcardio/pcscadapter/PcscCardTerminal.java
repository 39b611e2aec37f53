/*
 * Adapts one javax.smartcardio CardTerminal and owns its event monitoring. Construction starts a
 * Timer that runs a CardMonitorTask at once and then every 2000 ms; the task reads the
 * package-private terminal, listener and monitorTimer fields directly. close stops that timer, and
 * the other methods delegate to the wrapped terminal, turning smartcardio exceptions into the
 * library's CardException.
 */
package com.dramevik.mdw.smartcardio.pcscadapter;

import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICard;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener;

import java.util.Timer;

import javax.smartcardio.CardTerminal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcscCardTerminal implements ICardTerminal {
	private static final Logger log = LoggerFactory.getLogger(PcscCardTerminal.class);
	CardTerminal terminal;
	/**
	 * Runs as a daemon thread, so an active monitor does not keep the JVM alive; each terminal
	 * gets its own timer.
	 */
	Timer monitorTimer = new Timer("PC/SC Card Event Monitor", true);
	ICardTerminalListener listener;
	
	public PcscCardTerminal(CardTerminal terminal, ICardTerminalListener listener) {
	    this.listener = listener;
		this.terminal = terminal;
        log.debug("New terminal " + terminal.getName());
		// A run can block for up to 2000 ms per wait, so fixed-rate runs may follow each other
		// back to back; Timer executes them one at a time on its single thread.
		monitorTimer.scheduleAtFixedRate(new CardMonitorTask(this), 0, 2000);
	}	

	@Override
	public void close() {
		log.debug("close");
		log.info("Stopping PC/SC Card Event Monitor");
		// After cancel this timer accepts no new tasks, so a closed terminal never resumes
		// monitoring.
		monitorTimer.cancel();
		monitorTimer.purge();
	}

	@Override
	public ICard connect(String protocol) throws CardException {
		// A null protocol is logged as NULL and passed unchanged to the underlying connect.
		log.debug("connect " + (protocol == null?"NULL":protocol));
		try {
			return new PcscCard(this, terminal.connect(protocol));
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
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
	public boolean isCardPresent() throws CardException {
		try {
			return terminal.isCardPresent();
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}
	
	@Override
	public boolean waitForCardAbsent(long timeout) throws CardException {
		log.debug("waitForCardAbsent");
		try {
			return terminal.waitForCardAbsent(timeout);
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}
	
	@Override
	public boolean waitForCardPresent(long timeout) throws CardException {
		log.debug("waitForCardPresent");
		try {
			return terminal.waitForCardPresent(timeout);
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}
}
