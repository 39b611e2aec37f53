package com.dramevik.capturesdk;

import java.io.Serializable;

/**
 * Abstract and empty; it only makes subclasses Serializable.
 */
public abstract class SerializableBase implements Serializable {
}
