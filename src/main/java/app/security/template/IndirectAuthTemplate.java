/*
 * Adds nothing to DataTemplate. Its type alone tells the confidentiality template apart from the
 * other two.
 */
package app.security.template;

import app.crypto.keys.KeyRecord;

/**
 * Confidentiality template (CT, B8): deciphering with a private key.
 */
public class IndirectAuthTemplate extends DataTemplate {

	public IndirectAuthTemplate(AlgorithmReference algorithmReference, KeyRecord key) {
		super(algorithmReference, key);
	}
}
