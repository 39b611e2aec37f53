package fr.coppernic.sdk.pcsc;

// Stand-in for the Coppernic SDK (not served): only the members the mdw calls.

/** The state of the card in the reader, filled in by Scard.cardStatus. */
public final class CardState {

    public enum State {
        unknown, absent, iccPresentAndInactive, iccPresentAndActive
    }

    private State state = State.unknown;

    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
    }
}
