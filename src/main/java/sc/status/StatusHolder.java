/*
 * Keeps one shared, lazily created holder whose status starts as ScStatus.DEFAULT and is
 * overwritten by commands that report errors.
 */
package sc.status;

/**
 * Class StatusHolder
 * <p>
 * Hold the current state. Always defined.
 * <p>
 */
public class StatusHolder {
    public ScStatus status = ScStatus.DEFAULT;
    public static StatusHolder instance;

    public static final StatusHolder getInstance() {
        if (instance == null) {
            instance = new StatusHolder();
        }
        return instance;
    }
}
