package reader.smartsd;

/**
 * Capabilities of the Smart SD stub object:
 * whether it is open
 * whether it is available
 */
public interface SmartSdCapabilities {
    /**
     * Returns whether the library is open
     * @return true is the library is open
     */
    boolean isOpen();

    /**
     * Returns whether the library is available
     * @return true if the library is available
     */
    boolean isAvailable();
}
