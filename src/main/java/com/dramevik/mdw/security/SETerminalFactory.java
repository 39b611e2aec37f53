/*
 * Creates terminal factories of two kinds: a "None" placeholder with no terminals, or a
 * TerminalFactoryImpl for a validated type tied to a security provider. The getInstance overloads
 * check their arguments, resolve a provider name through Security and route "None" to getDefault.
 * terminals() asks the wrapped factory for terminals only when it is a TerminalFactoryImpl;
 * otherwise it returns a shared empty set.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.smartcardio.AbstractCardTerminals;
import com.dramevik.mdw.smartcardio.BaseFactory;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.ICardTerminals;
import com.dramevik.mdw.smartcardio.TerminalFactoryImpl;
import com.dramevik.mdw.smartcardio.TerminalType;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class SETerminalFactory {

    /**
     * Provider named "None", version 1.0, attached to the default factory.
     */
    static final class NoneProvider extends Provider {
        static final Provider INSTANCE = new NoneProvider();

        private NoneProvider() {
            super("None", 1.0, "None provider");
        }
    }

    /**
     * Has no behaviour of its own; because it is not a TerminalFactoryImpl, terminals() answers
     * with EmptyCardTerminals.
     */
    static final class NullCardTerminalFactory extends BaseFactory {
        static final BaseFactory INSTANCE = new NullCardTerminalFactory();

        private NullCardTerminalFactory() {
        }
    }

    static final class EmptyCardTerminals extends AbstractCardTerminals {
        static final AbstractCardTerminals INSTANCE = new EmptyCardTerminals();

        private EmptyCardTerminals() {
        }

        @Override
        public final List<ICardTerminal> list() throws CardException {
            return Collections.emptyList();
        }

        @Override
        public final boolean waitForChange(long timeout) throws CardException {
            throw new IllegalStateException("no terminals");
        }

        @Override
        public final List<ICardTerminal> list(ICardTerminals.State state) throws CardException {
            // A null state is still rejected, matching the argument rule of a real terminal list.
            Objects.requireNonNull(state);
            return Collections.emptyList();
        }

    }

    private final BaseFactory terminalFactory;

    private final Provider provider;

    private final String type;

    private SETerminalFactory(BaseFactory terminalFactory, Provider provider, String type) {
        this.terminalFactory = terminalFactory;
        this.provider = provider;
        this.type = type;
    }

    /**
     * @return the provider
     */
    public final Provider getProvider() {
        return provider;
    }

    /**
     * @return the type
     */
    public final String getType() {
        return type;
    }

    @Override
    public final String toString() {
        return "TerminalFactory for type " + type + " from provider " + provider.getName();
    }

    /**
     * Each call builds a new factory object around the shared placeholder singletons.
     */
    public static SETerminalFactory getDefault() {
        return new SETerminalFactory(NullCardTerminalFactory.INSTANCE, NoneProvider.INSTANCE, "None");
    }

    public static String getDefaultType() {
        return "None";
    }

    /**
     * This overload always throws UnsupportedOperationException.
     */
    public static SETerminalFactory getInstance(String type, Object params) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public static SETerminalFactory getInstance(String type, Object params, String providerName)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        Objects.requireNonNull(type, "type cannot be null");
        // Only this overload rejects an empty type; the Provider overload passes an empty type on
        // to TerminalType.isNameValid.
        if (type.isEmpty()) {
            throw new IllegalArgumentException("type cannot be empty");
        }
        Provider p;
        p = Security.getProvider(providerName);
        if (p == null) {
            throw new NoSuchProviderException("Provider " + providerName + " not found");
        }
        return getInstance(type, params, p);
    }

    public static SETerminalFactory getInstance(String type, Object params, Provider p)
            throws NoSuchAlgorithmException {
        Objects.requireNonNull(type, "type cannot be null");
        if (p == null) {
            throw new IllegalArgumentException("provider is null");
        }

        // "None" returns the default before any validation, so the given provider and params are
        // dropped and getProvider reports the NoneProvider.
        if (type.equals("None")) {
            return getDefault();
        }

        if (!TerminalType.isNameValid(type)) {
            throw new NoSuchAlgorithmException("Invalid type: " + type);
        }

        // The type is kept so that terminals() can ask the implementation for terminals of that
        // type.
        return new SETerminalFactory(new TerminalFactoryImpl(params, type), p, type);
    }

    public final ICardTerminals terminals() {
        BaseFactory tf = this.terminalFactory;
        if (tf instanceof TerminalFactoryImpl) {
            TerminalFactoryImpl tfi = (TerminalFactoryImpl) tf;
            return tfi.getTerminals(type);
        }
        return EmptyCardTerminals.INSTANCE;
    }

}
