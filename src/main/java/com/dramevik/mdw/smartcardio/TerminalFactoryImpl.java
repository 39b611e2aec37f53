/*
 * Builds the terminal factory for a context and type, then wraps its terminals by requested type.
 * When TerminalFactory has already built a factory and the reader registry holds an entry, the
 * first entry's channel is reused through proxy objects. Otherwise a new factory is made by
 * TerminalFactory.getFactory. getTerminals then checks the type name and proxies the stored
 * factory's terminals.
 */
package com.dramevik.mdw.smartcardio;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.security.CardReaderRegistry;
import com.dramevik.mdw.smartcardio.proxy.ProxyCard;
import com.dramevik.mdw.smartcardio.proxy.ProxyCardChannel;
import com.dramevik.mdw.smartcardio.proxy.ProxyCardTerminal;
import com.dramevik.mdw.smartcardio.proxy.ProxyCardTerminals;
import com.dramevik.mdw.smartcardio.proxy.ProxyTerminalFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TerminalFactoryImpl extends BaseFactory {

	private final static Logger log = LoggerFactory.getLogger(TerminalFactoryImpl.class);

	private ITerminalFactory factory;

	public TerminalFactoryImpl(Object context, String type) {
		log.debug("TerminalFactoryImpl");
		ITerminalFactory factory;
		// Both checks are needed because the registry may be empty even after initialization, and
		// get(0) would then fail.
		if (TerminalFactory.isInitialized() && !CardReaderRegistry.getInstance().getTerminals().isEmpty()) {
			CardApi cardApi = CardReaderRegistry.getInstance().getTerminals().get(0);
			ProxyCardTerminal proxyCardTerminal = new ProxyCardTerminal(new ProxyCard(new ProxyCardChannel(cardApi.getChannel())));
			factory = new ProxyTerminalFactory(new ProxyCardTerminals(proxyCardTerminal, proxyCardTerminal.getType()));
		} else {
			factory = TerminalFactory.getFactory(context, type);
		}
		this.factory = factory;
	}

	// do not override
	public final ICardTerminals getTerminals(String type) {
		log.debug("engineTerminals");
        if (!TerminalType.isNameValid(type)){
            log.error("Invalid input: wrong type");
            // An unknown name yields the empty collection instead of the exception fromName would
            // throw.
            return new NullTerminalFactory().terminals();
        } else {
            log.debug("engineTerminals");
            ICardTerminals terminals = factory.terminals();
            TerminalType _type = TerminalType.fromName(type);
            return new ProxyCardTerminals(terminals, _type);
        }
	}

}
