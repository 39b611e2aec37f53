package com.dramevik.mdw.provider;

import com.dramevik.mdw.card.CardApi;

import javax.security.auth.callback.PasswordCallback;

/**
 * Password callback that also carries the card the password belongs to, so the provider can pick
 * the card up at login.
 */
public class SEPasswordCallback extends PasswordCallback {

    private CardApi smartcard;

    /**
     * Construct a <code>SEPasswordCallback</code> with a prompt and a
     * boolean specifying whether the password should be displayed as it is being typed
     *
     * @param prompt the prompt to be used to request the password.
     * @param echoOn true if the password should be displayed as it is being
     * typed.
     * @param smartcard the smartcard the password belongs to.
     */
    public SEPasswordCallback(final String prompt, final boolean echoOn, final CardApi smartcard) {
	super(prompt, echoOn);
	this.smartcard = smartcard;
    }

    /**
     * The password is cleared when the object is collected, in case the caller did not clear it.
     */
    @Override
    protected void finalize() throws Throwable {
	clearPassword();
    }

    /**
     * @return smartcard
     */
    public CardApi getSmartcard() {
	return smartcard;
    }
}
