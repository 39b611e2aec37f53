package apdu.length;

/**
 * Represents a data-structure that can provide an APDU length.
 *
 */
public interface LengthProvider {

    /**
     * Provides an APDU length.
     *
     * @return the APDU length
     */
    int getLength();

}
