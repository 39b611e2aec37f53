package com.dramevik.mdw.provider;

import com.dramevik.mdw.card.CardApi;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Handler that answers with its own prepared callback instead of filling the one it receives.
 */
public final class PasswordCallbackHandler implements CallbackHandler {

    private Callback[] callbacks = new Callback[0];

    private CardApi smartcard;

    /**
     * Instantiates a new <code>PasswordCallbackHandler</code>
     *
     * @param smartcard the smartcard passed to the password callback
     * @param prompt the prompt of the password callback
     */
    public PasswordCallbackHandler(final CardApi smartcard, final String prompt) {
	this.smartcard = smartcard;
	// Exactly one callback is stored; getPasswordCallback relies on index 0.
	callbacks = new Callback[] { new SEPasswordCallback(prompt, false, this.smartcard) };
    }

    /**
     * Get the PasswordCallback
     *
     * @return PasswordCallback
     */
    public SEPasswordCallback getPasswordCallback() {
	return (SEPasswordCallback) callbacks[0];
    }

    /**
     * Copies the stored callbacks into the given array
     *
     * @param callbacks
     * @throws UnsupportedCallbackException
     * @throws IOException
     */
    @Override
    public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
	System.arraycopy(this.callbacks, 0, callbacks, 0, this.callbacks.length);
    }

}
