package apdu.command;

/**
 * Provides the GET RESPONSE instruction-byte.
 */
public class GetResponse extends ApduBuilder {

    /**
     * Requests the continued transmission of response data after an initial APDU command (e.g. {@link InternalAuthenticate}).
     */
    public GetResponse() {
        // Only INS is set; the expected length comes from setLe.
        setIns((byte) 0xC0);
    }
}
