/*
 * Reads the os.name system property inside a privileged action.
 */
package com.dramevik.mdw.smartcardio;

import java.security.PrivilegedAction;

final class OsNameAction implements PrivilegedAction {
	public Object run() {
		return System.getProperty("os.name");
	}
}
