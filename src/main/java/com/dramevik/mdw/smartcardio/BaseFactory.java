/*
 * Empty abstract base that only offers a protected no-argument constructor.
 */
package com.dramevik.mdw.smartcardio;

public abstract class BaseFactory {

	protected BaseFactory() {
	}

}
