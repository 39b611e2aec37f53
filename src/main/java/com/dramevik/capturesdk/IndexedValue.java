/*
 * Final KeyValue built from an int key and a boxed int value, passing null as the third argument.
 */
package com.dramevik.capturesdk;

public final class IndexedValue extends KeyValue{
    public IndexedValue(int key, int value) {
        super(key, Integer.valueOf(value), null);
    }
}
