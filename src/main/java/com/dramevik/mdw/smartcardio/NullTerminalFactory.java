/*
 * Fallback terminal factory that reports no readers. It returns a shared provider named None and a
 * shared terminal collection whose lists are always empty and whose wait call always throws.
 * TerminalFactory hands out a new instance whenever a real factory cannot be built or an input is
 * rejected, and TerminalFactoryImpl uses its terminals for an unknown type name.
 */
package com.dramevik.mdw.smartcardio;

import java.security.Provider;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class NullTerminalFactory implements ITerminalFactory {

    public NullTerminalFactory() {
    }
    
    // do not override
    public final Provider getProvider() {
        return EmptyProvider.INSTANCE;
    }

    // do not override
    public final String getType() {
        return "None";
    }

    // do not override
    public final ICardTerminals terminals() {
        return EmptyCardTerminals.INSTANCE;
    }

    static final class EmptyProvider extends Provider {

        final static Provider INSTANCE = new EmptyProvider();

        private EmptyProvider() {
            // Only the name, version and info string are set, and this class adds no services to
            // the provider.
            super("None",0.0,"None provider");
        }

    }

    static final class EmptyCardTerminals extends AbstractCardTerminals {

        final static AbstractCardTerminals INSTANCE = new EmptyCardTerminals();

        private EmptyCardTerminals() {
        }

        // do not override
        @Override
        public final List<ICardTerminal> list() throws CardException {
            return Collections.emptyList();
        }
        
        // do not override
        @Override
        public final List<ICardTerminal> list(State state) throws CardException {
            Objects.requireNonNull(state);
            return Collections.emptyList();
        }
        
        // do not override
        @Override
        public final boolean waitForChange(long timeout) throws CardException {
            // The inherited no-argument waitForChange also ends here, because it passes a timeout
            // of 0.
            throw new IllegalStateException("no terminals");
        }
        
    }
    
}
