/*
 * Privileged action that returns the os.name system property as an Object, which callers cast to
 * String.
 */
package app.smartcard.terminal;

import java.security.PrivilegedAction;

public final class OsNameAction implements PrivilegedAction
{

    @Override
    public final Object run()
    {
        return (System.getProperty("os.name"));
    }

}
