/*
 * Starts a connection to the Open Mobile API SE service and logs when the connection is made; of
 * the constructor arguments, only the context is kept.
 */
package app.reader.terminal;

import android.content.Context;

import com.mobilesecuritycard.openmobileapi.SEService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.smartcard.terminal.CardTerminal2;
import card.event.CardListener;

public class OmapiEnabler {
    public static final Logger logger = LoggerFactory.getLogger(OmapiEnabler.class);
    public Context context;
    public OmapiEnabler(Context context, final List<CardTerminal2> terminals, CardListener listener) {
        this.context = context;
    }
    public void enable(){
        logger.debug("enable");
        // Exceptions thrown while the service is created are logged and not passed to the caller.
        try {
            // Init OMAPI
            new SEService(context, new OmapiCallback());
        } catch (Exception e) {
            logger.error("Exception OMAPI", e);
        }
    }
    public class OmapiCallback implements SEService.CallBack{
        @Override
        public void serviceConnected(SEService service) {
            logger.info("OMAPI service connected");
        }
    }
}
