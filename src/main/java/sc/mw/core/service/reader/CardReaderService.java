/*
 * Adds nothing to SmartCardService: the constructor passes the context and reader name straight
 * through, so every operation is inherited.
 */
package sc.mw.core.service.reader;

import app.smartcard.session.SmartCardService;

/**
 * The card operations of the web connector on the readers of the given type (PCSC on desktops,
 * NFC on Android), as the command dispatcher receives them.
 */
public class CardReaderService extends SmartCardService {

    public CardReaderService(Object context, String readerName) {
        super(context, readerName);
    }
}
