package app.crypto.util;

import java.util.NoSuchElementException;

/**
 * Holder for a possibly absent value. {@link #of} maps null to a shared empty
 * instance, and {@link #getValue} throws when no value is present.
 *
 * @param <T> the type of the value to return
 *
 */
public class NullableBox<T> {

    public static final NullableBox<?> EMPTY = new NullableBox<>(EmptyHolder.INSTANCE);

    public static class EmptyHolder {
        public static final EmptyHolder INSTANCE = new EmptyHolder();
    }

    public T value;

    /**
     * Wraps the given value.
     * @param value
     */
    public NullableBox(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> NullableBox<T> of(T value){
        // Every null maps to the one shared EMPTY instance.
        return value != null ? new NullableBox<>(value) : (NullableBox<T>) EMPTY;
    }


    /**
     * Return the wrapped value or throws an exception
     * @throws NoSuchElementException
     * @return the wrapped value
     */
    public T getValue() throws NoSuchElementException
    {
        // EMPTY holds a non-null marker, so checking for identity with EMPTY is needed as well as
        // the null check.
        boolean isPresent = value != null && this != EMPTY;
        if(isPresent)
            return value;
        else
            throw new NoSuchElementException();
    }
}
