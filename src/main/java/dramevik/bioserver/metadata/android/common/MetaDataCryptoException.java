package dramevik.bioserver.metadata.android.common;

/**
 * Exception at crypto
 */
public class MetaDataCryptoException extends Exception {

  /**
   * Fixed serial id keeps serialized instances readable while the class shape stays compatible.
   */
  private static final long serialVersionUID = -3814351535610472513L;

  /**
   * default constructor
   */
  public MetaDataCryptoException() {
    super();
  }

  /**
   * Constructor
   *
   * @param message
   */
  public MetaDataCryptoException(String message) {
    super(message);
  }

  /**
   * Constructor
   *
   * @param message
   * @param cause
   */
  public MetaDataCryptoException(String message, Throwable cause) {
    // Used to wrap checked JCA exceptions so callers deal with one exception type.
    super(message, cause);
  }

  /**
   * Constructor
   *
   * @param cause
   */
  public MetaDataCryptoException(Throwable cause) {
    super(cause);
  }
}
