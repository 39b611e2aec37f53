/*
 * Gives BerInteger a distinct type name, adding no behavior of its own.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerInteger;

/**
 * Password identifier: a plain INTEGER.
 */
public class PasswordId extends BerInteger {

	public PasswordId() {
	}

}
