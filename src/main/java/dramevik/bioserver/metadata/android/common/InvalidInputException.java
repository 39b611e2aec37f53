package dramevik.bioserver.metadata.android.common;

/**
 * Invalid Input Exception
 */
public class InvalidInputException extends Exception {

  /**
   * Fixed serial id keeps serialized instances readable while the class shape stays compatible.
   */
  private static final long serialVersionUID = -5539766287714486347L;

  /**
   * default constructor
   */
  public InvalidInputException() {
    super();
  }

  /**
   * Constructor
   *
   * @param message
   */
  public InvalidInputException(String message) {
    super(message);
  }

  /**
   * Constructor
   *
   * @param message
   * @param cause
   */
  public InvalidInputException(String message, Throwable cause) {
    // Keeping the cause lets callers see the underlying check that failed, as
    // Utils.handleException does.
    super(message, cause);
  }

  /**
   * Constructor
   *
   * @param cause
   */
  public InvalidInputException(Throwable cause) {
    super(cause);
  }
}
