/*
 * Empty marker interface; implementing it adds no methods.
 */
package com.dramevik.capturesdk;

public interface CaptureMarker
{
}
