package com.dramevik.mdw.codec;

import java.util.NoSuchElementException;

public final class Maybe<T> {

    private static final Maybe<?> EMPTY = new Maybe<>(Empty.INSTANCE);


    private T value;

    private Maybe(T v) {
        this.value = v;
    }


    /**
     * A null value maps to the shared EMPTY instance; any non-null value gets a new wrapper.
     */
    public final static <T> Maybe<T> of(T value) {
        if(value == null)
            return (Maybe<T>) EMPTY; // always ok, as Empty is singleton
        else
            return new Maybe<>(value);
    }


    public final boolean isPresent() {
        // EMPTY holds a non-null marker object, so checking value alone is not enough; identity
        // with EMPTY must also be tested.
        return value != null && this != EMPTY;
    }

    /** The same as get. */
    public final T getValue() throws NoSuchElementException {
        return get();
    }

    /** The same as get. */
    public final T getRecord() throws NoSuchElementException  {
        return get();
    }

    public final T get() throws NoSuchElementException {
        if(isPresent())
            return value;
        else throw new NoSuchElementException();
    }


    // simple marker class for the EMPTY state
    static final class Empty {

        private Empty() {
        }

        private static final Empty INSTANCE = new Empty();

    }

}
