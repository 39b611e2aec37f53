package session;

/**
 * Marker interface implemented by the command dispatcher.
 *
 */
public interface Command {

}
