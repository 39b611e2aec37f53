/*
 * Adds no fields or behaviour to ObjectSecurityChoice beyond a no-argument constructor.
 */
package app.asn1.model;

public  class KeyEntry extends ObjectSecurityChoice
{

    public KeyEntry()
    {
        super();
    }

}
