/*
 * Static helpers used by the crypto classes: null, argument and index checks; a byte comparison
 * whose timing does not depend on where the bytes differ; array concatenation; X.509 parsing; and
 * conversion of check failures into InvalidInputException. All methods are static, and the private
 * constructor prevents instances.
 */
package dramevik.bioserver.metadata.android.core;

import dramevik.bioserver.metadata.android.common.InvalidInputException;
import dramevik.bioserver.metadata.android.common.MetaDataCryptoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Formatter;
import java.util.Locale;
import java.util.Objects;

/**
 * Utility class
 */
public final class Utils {

  private Utils() {
  }

  /**
   * Appends the whole array. A null array throws NullPointerException.
   */
  public static void write(byte[] data, ByteArrayOutputStream stream) {
    stream.write(data, 0, data.length);
  }

  /**
   * The cast assumes the X.509 factory returns an X509Certificate. A CertificateException during
   * parsing is wrapped in MetaDataCryptoException.
   */
  public static X509Certificate extractCertificate(final byte[] certData) throws MetaDataCryptoException {
    try {
      final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
      return (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(certData));
    } catch (final CertificateException e) {
      throw new MetaDataCryptoException(e);
    }
  }

  /**
   * Always throws. The message is msg, a colon, a space and e's message, with must not be null
   * added for a NullPointerException. A bare checkNotNull failure has a null message, giving
   * Invalid params: null must not be null.
   */
  public static void handleException(String msg, Exception e) throws InvalidInputException {
    String errorMsg = " " + e.getMessage();
    if (e instanceof NullPointerException) {
      errorMsg += " must not be null";
    }
    throw new InvalidInputException(msg + ":" + errorMsg, e);
  }

  /**
   * The same array, or two nulls, counts as equal, but a single null does not. For equal lengths
   * every byte pair is XORed into nonEqual, so the loop always runs the full length. On a length
   * mismatch, comparing a with itself spends similar time before returning false.
   */
  public static boolean constantTimeAreEqual(byte[] a, byte[] b) {
    if (a == b) {
      return true;
    } else if (a != null && b != null) {
      if (a.length != b.length) {
        constantTimeAreEqual(a, a);
        return false;
      } else {
        int nonEqual = 0;
        for (int i = 0; i != a.length; ++i) {
          nonEqual |= a[i] ^ b[i];
        }
        return 0 == nonEqual;
      }
    } else {
      return false;
    }
  }

  /**
   * Works in two passes: first it sums the lengths, then it copies the arrays in argument order.
   * For example, arrays of 16 and 32 bytes give 48 bytes, with the second starting at index 16. A
   * null element throws NullPointerException.
   */
  public static byte[] concat(byte[]... data) {
    int dstLen = 0;
    for (byte[] x : data) {
      dstLen += x.length;
    }
    final byte[] dst = new byte[dstLen];
    int dstPos = 0;
    for (byte[] x : data) {
      System.arraycopy(x, 0, dst, dstPos, x.length);
      dstPos += x.length;
    }
    return dst;
  }

  public static boolean stringIsNullOrEmpty(final String str) {
    return str == null || str.isEmpty();
  }

  /**
   * Same charset as StandardCharsets.UTF_8. It turns the HKDF label and additionalData into bytes.
   */
  public static final class Charsets {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
  }

  /**
   * Throws NullPointerException without a message and otherwise returns its argument, so the check
   * can be used inline.
   */
  public static <T> T checkNotNull(final T reference) {
    Objects.requireNonNull(reference);
    return reference;
  }

  public static <T> T checkNotNull(final T reference, Object errorMessage) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }

  /**
   * Valid positions run from 0 to size inclusive. For example, size 10 accepts 0 through 10.
   */
  public static int checkPositionIndex(int index, int size) {
    return checkPositionIndex(index, size, "index");
  }

  public static int checkPositionIndex(int index, int size, String desc) {
    if (index < 0 || index > size) {
      throw new IndexOutOfBoundsException(badPositionIndex(index, size, desc));
    }
    return index;
  }

  /**
   * Builds only the exception text. A negative size with a non-negative index throws
   * IllegalArgumentException instead of the index error.
   */
  private static String badPositionIndex(int index, int size, String desc) {
    StringBuilder builder = new StringBuilder();
    @SuppressWarnings("resource")
	Formatter formatter = new Formatter(builder, Locale.US);
    if (index < 0) {
      return String.format("%s (%s) must not be negative", desc, index);
    } else if (size < 0) {
      throw new IllegalArgumentException("negative size: " + size);
    } else { // index > size
      return String.format("%s (%s) must not be greater than size (%s)", desc, index, size);
    }
  }

  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }

  /**
   * String.valueOf turns a null message into the text null.
   */
  public static void checkArgument(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
  }

}
