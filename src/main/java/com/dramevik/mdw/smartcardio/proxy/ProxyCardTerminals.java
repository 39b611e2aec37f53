package com.dramevik.mdw.smartcardio.proxy;

import com.dramevik.mdw.smartcardio.AbstractCardTerminals;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.ICardTerminals;
import com.dramevik.mdw.smartcardio.NullTerminalFactory;
import com.dramevik.mdw.smartcardio.TerminalType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Proxy card terminals, keeping only the terminals of a given terminal type.
 */
public final class ProxyCardTerminals extends AbstractCardTerminals {

    private final static Logger logger = LoggerFactory.getLogger(ProxyCardTerminals.class);

    /**
     * Boolean flag to know if this terminal is a delegating terminal
     * or a real card terminals.
     */
    private boolean delegating;

    private ICardTerminals delegateTerminals;

    /**
     * Terminal type of the proxy card terminal.
     */
    private TerminalType type;

    /**
     * Constructor of {@link ProxyCardTerminals} wrapping a single card terminal.
     *
     * @param terminal the card terminal, kept only if it has the given type.
     * @param type     the terminal type of the proxy card terminal.
     */
    public ProxyCardTerminals(ICardTerminal terminal, TerminalType type) {

        super();
        // An empty terminal set is kept so the field is never null, even though this mode never
        // reads it.
        this.delegateTerminals = new NullTerminalFactory().terminals();
        this.delegating = false;
        this.type = type;

        // A terminal of another type leaves the list empty; list then returns nothing and
        // waitForChange throws.
        if (terminal.getType().equals(type)) {
            this.terminals.add(terminal);
        }
    }

    /**
     * Constructor of {@link ProxyCardTerminals} when delegating to other card terminals.
     *
     * @param terminals {@link ICardTerminals} the other terminals to be proxyfied.
     * @param type      the terminal type of the proxy card terminal.
     */
    public ProxyCardTerminals(ICardTerminals terminals, TerminalType type) {

        super();

        this.delegateTerminals = terminals;
        this.delegating = true;
        this.type = type;

        // A listing failure is only logged, leaving the snapshot empty; list still queries the
        // delegate live.
        try {
            for (ICardTerminal terminal : terminals.list()) {
                if (terminal.getType().equals(type)) {
                    this.terminals.add(terminal);
                }
            }
        } catch (CardException e) {
            logger.error("Failed to list terminals", e);
        }
    }

    @Override
    public final List<ICardTerminal> list(State state) throws CardException {

        logger.debug("list");

        List<ICardTerminal> terminals = new ArrayList<>();
        Objects.requireNonNull(state, "Null input");

        // Delegating mode filters a fresh listing from the delegate each time and never reads the
        // constructor snapshot.
        if (this.delegating) {
            for (ICardTerminal terminal : this.delegateTerminals.list(state)) {
                if (terminal.getType().equals(this.type)) {
                    terminals.add(terminal);
                }
            }
        } else if (!this.terminals.isEmpty()) {
            // A single wrapped terminal cannot track insertion or removal events, so those states
            // give an empty list.
            if (state.equals(State.CARD_INSERTION) || state.equals(State.CARD_REMOVAL)) {
                logger.error("state " + state.name() + " is not supported");
                return new ArrayList<>();
            } else if (state.equals(State.ALL) ||
                    (state.equals(State.CARD_PRESENT) && this.terminals.get(0).isCardPresent()) ||
                    (state.equals(State.CARD_ABSENT) && !this.terminals.get(0).isCardPresent())) {
                // Only the first terminal is used; the list holds at most one in this mode.
                terminals.add(this.terminals.get(0));
            }
        }

        return terminals;
    }

    @Override
    public final boolean waitForChange(long timeout) throws CardException {

        logger.debug("waitForChange");

        // Delegating mode forwards the timeout and the result unchanged.
        if (this.delegating) {
            return this.delegateTerminals.waitForChange(timeout);
        }

        if (this.terminals.isEmpty()) {
            throw new IllegalStateException("No card terminal");
        }

        // Waits for the opposite of the current state: with a card present it waits for removal,
        // otherwise for insertion.
        if (this.terminals.get(0).isCardPresent()) {
            return this.terminals.get(0).waitForCardAbsent(timeout);
        } else {
            return this.terminals.get(0).waitForCardPresent(timeout);
        }
    }
}
