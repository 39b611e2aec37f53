/*
 * Builds the card terminals for an Android app from a loosely typed context argument. When the
 * argument is an Android Context, an AndroidCardTerminals is created for the requested terminal
 * types with a listener chosen here; otherwise the terminals come from a NullTerminalFactory. The
 * constructor does all the work, and terminals() hands back that same object on every call.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import android.content.Context;

import com.dramevik.mdw.smartcardio.ICardTerminals;
import com.dramevik.mdw.smartcardio.ITerminalFactory;
import com.dramevik.mdw.smartcardio.NullTerminalFactory;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener;
import com.dramevik.mdw.smartcardio.callback.IgnoringCardTerminalListener;
import com.dramevik.mdw.smartcardio.callback.SafeCardTerminalListener;

import java.security.Provider;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TerminalFactory for Android specific terminals.
 * </br></br>
 * An Android <code>Context</code> is mandatory and is given as the first
 * constructor argument.
 */
public class AdapterTerminalFactory implements ITerminalFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(AdapterTerminalFactory.class);

    private ICardTerminals terminals;

    public AdapterTerminalFactory(Object context, Set<TerminalType> types) {
        this(context, types, null);
    }

    /**
     * Listener choice: an explicit listener is wrapped in SafeCardTerminalListener. With none, a
     * context that itself implements ICardTerminalListener is wrapped instead, and any other
     * context gets an IgnoringCardTerminalListener, so AndroidCardTerminals never receives null.
     */
    public AdapterTerminalFactory(Object context, Set<TerminalType> types, ICardTerminalListener terminalEventListener) {
        if ((context instanceof Context)) {
            if (terminalEventListener == null) {
                if (context instanceof ICardTerminalListener) {
                    LOGGER.warn("No listener: system events are redirected to the context");
                    terminalEventListener = new SafeCardTerminalListener((ICardTerminalListener) context);
                } else {
                    LOGGER.warn("No listener: system events are ignored");
                    terminalEventListener = new IgnoringCardTerminalListener();
                }
            } else {
                terminalEventListener = new SafeCardTerminalListener(terminalEventListener);
            }

            terminals = new AndroidCardTerminals((Context) context, terminalEventListener, types);
        } else {
            LOGGER.error("Invalid input: context argument is wrong");
            // A wrong context type does not throw; callers get the null factory's terminals, and
            // only the logged error shows the cause.
            terminals = new NullTerminalFactory().terminals();
        }
    }

    @Override
    public Provider getProvider() {
        return null;
    }

    @Override
    public String getType() {
        return "Adapt/ANDROID/android";
    }

    @Override
    public ICardTerminals terminals() {
        return terminals;
    }
}
