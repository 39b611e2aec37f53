/*
 * A mutable two-field holder whose equals and hashCode follow both public fields, with nulls
 * counted as values. Its fields must not change while the pair is used as a hash key, since the
 * hash follows them.
 */
package app.crypto.util;

/**
 * A convenience class to represent name-value pairs.
 *
 */
public class Pair<K, V> {

    public K first;
    public V second;


    public Pair(K first_, V second_) {
        this.first = first_;
        this.second = second_;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also accepts subclasses, and the type parameters are not checked at runtime,
        // so a Pair<String,Integer> can equal a Pair<Object,Object>.
        if (obj instanceof Pair) {
            final Pair<?, ?> other = (Pair<?, ?>) obj;
            // Null-safe equality on both fields, where two null fields count as equal.
            return !(first != null ? !first.equals(other.first) : other.first != null) &&
                    !(second != null ? !second.equals(other.second) : other.second != null);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the same two fields, with null hashing as 0.
        final int hashCode = (7 * 31 +
                (first != null ? first.hashCode() : 0)) * 31;
        // With first "a" (hash 97) and second null, the result is (217 + 97) * 31 = 9734.
        return hashCode + (second != null ? second.hashCode() : 0);
    }


    @Override
    public String toString() {
        // Nulls print as the text null, so new Pair(null, 1) shows "null=1".
        return first + "=" + second;
    }
}
