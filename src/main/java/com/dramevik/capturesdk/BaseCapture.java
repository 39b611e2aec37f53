/*
 * Abstract base type with no state or behavior of its own.
 */
package com.dramevik.capturesdk;

public abstract class BaseCapture
{

    public BaseCapture()
    {
    }

}
