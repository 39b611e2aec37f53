package com.dramevik.mw.iso.iso19794_5;

import com.dramevik.mw.iso.iso19794_5.v1.Version1;
import com.dramevik.mw.iso.iso19794_5.v3.Version3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The Class ISO19794 is a main entry point to parse &amp; used informations
 * present in the facial image record of ICAO. It grants access to parsed data
 * and image data contained by the file representation. Each information is
 * parameters accessible in function of a reference ({@code referrer int}).
 */
public class ISO19794 extends AbstractIndentableDigest implements BiometricDataBlock {
  /** Format reference */
  private static final byte[] FORMAT_IDENTIFIER = new byte[] { 0x46, 0x41, 0x43, 0x00 };
  /** Version 0.3.0 reference */
  private static final byte[] VERSION_3 = new byte[] { 0x30, 0x33, 0x30, 0x00 };
  /** Version 0.1.0 reference */
  private static final byte[] VERSION_1 = new byte[] { 0x30, 0x31, 0x30, 0x00 };
  /**
   * The Enum VersionNumber refer to version of the spec contains into the pointed
   * data
   */
  private enum VersionNumber {
    /** Version 1 constant. */
    VERSION_1,

    /** Version 3 constant. */
    VERSION_3;

    /**
     * Overrides Object.toString().
     * 
     * @see Object#toString()
     */
    @Override
    public final String toString() {
      String s = "";
      switch (this) {
      case VERSION_1:
        s = "Version 0.1.0";
        break;
      case VERSION_3:
        s = "Version 0.3.0";
        break;
      default:
        s = "";
        break;
      }
      return s;
    }
  }

  /** A representation of version of the spec contains into the pointed data. */
  private VersionNumber versionNumber;
  /** Container for version 0.3 of the spec for the payload. */
  private Version3 version3;
  /** Container for version 0.1 of the spec for the payload. */
  private Version1 version1;

  /**
   * Instantiates a new ISO19794.
   *
   * @param data The biometric data block of a container
   */
  public ISO19794(byte[] data) {
    // Anything under 126 bytes is refused before the header is examined.
    if (data.length < 126) {
      throw new IllegalArgumentException("Data to short");
    }

    // Only the first 8 bytes are viewed: 4 for the format identifier, then 4 for the version.
    ByteBuffer bb = ByteBuffer.wrap(data, 0, 8);
    bb.order(ByteOrder.BIG_ENDIAN);
    byte[] tag = new byte[4];
    bb.get(tag);
    if (!Arrays.equals(ISO19794.FORMAT_IDENTIFIER, tag)) {
      throw new IllegalArgumentException();
    }
    bb.get(tag);
    // An unrecognised version leaves versionNumber and both containers null, so the switch-based
    // getters throw NullPointerException and the null-checking ones return 0.
    if (Arrays.equals(ISO19794.VERSION_3, tag)) {
      this.versionNumber = VersionNumber.VERSION_3;
      this.version3 = new Version3(data);
    } else if (Arrays.equals(ISO19794.VERSION_1, tag)) {
      this.versionNumber = VersionNumber.VERSION_1;
      this.version1 = new Version1(data);
    }
  }

  /**
   * The image data representation for a given reference in the container.
   *
   * @param referrer reference of the image in the container
   * @return the image data
   */
  public byte[] getImageData(int referrer) {
    switch (versionNumber) {
    case VERSION_1:
      // Version 1 holds several records indexed by referrer, so an out-of-range referrer throws;
      // version 3 ignores referrer and has a single representation.
      return version1.getRecords()[referrer].getImageData();
    case VERSION_3:
      return version3.getImageData();
    default:
      return new byte[] {};
    }
  }

  /**
   * Gets the image width.
   *
   * @param referrer reference of the image in the container
   * @return the image width
   */
  public int getImageWidth(int referrer) {
    // Here the version is chosen by which container is non-null rather than by versionNumber; both
    // ways agree because the constructor sets them together.
    if (version1 != null) {
      return version1.getRecords()[referrer].getImageInformation().width();
    } else if (version3 != null) {
      return version3.getRepresentationHeader().getImageInformation().width();
    }
    return 0;
  }

  /**
   * Gets the image height.
   *
   * @param referrer reference of the image in the container
   * @return the image height
   */
  public int getImageHeight(int referrer) {
    if (version1 != null) {
      return version1.getRecords()[referrer].getImageInformation().height();
    } else if (version3 != null) {
      return version3.getRepresentationHeader().getImageInformation().height();
    }
    return 0;
  }

  /**
   * Gets the image type.
   * 
   * @param referrer reference of the image in the container
   * @return the image type
   */
  public ImageType getImageType(int referrer) {
    byte dataType;
    switch (versionNumber) {
    case VERSION_1:
      dataType = version1.getRecords()[referrer].getImageInformation().mImageDataType;
      break;
    case VERSION_3:
      dataType = version3.getRepresentationHeader().getImageInformation().mImageDataType;
      break;
    default:
      return null;
    }
    // Codes 0x01 and 0x02 both map to JPEG2000; any other code gives null.
    switch (dataType) {
    case 0x00:
      return ImageType.JPEG;
    case 0x01:
    case 0x02:
      return ImageType.JPEG2000;
    case 0x03:
      return ImageType.PNG;
    default:
      return null;
    }
  }

  /**
   * Gets the count of image in the parsed data.
   * 
   * @return the count of image
   */
  public int getCountImage() {
    switch (versionNumber) {
    case VERSION_1:
      return version1.getRecords().length;
    case VERSION_3:
      return version3.getRepresentationNb();
    default:
      return 0;
    }
  }

  @Override
  public String digest(int level) {
    StringBuilder sb = new StringBuilder();
    String __ = generateReturn(level);
    sb.append("ISO/IEC 19794-5 [");
    if (versionNumber != null) {
      sb.append(__);
      sb.append("VersionNumber : ");
      sb.append(versionNumber);
    }
    if (version1 != null) {
      sb.append(__);
      sb.append(version1.digest(level + 4));
    }
    // Unlike version 1, the version 3 block is appended without a line break or indentation level.
    if (version3 != null) {
      sb.append("mVersion3=");
      sb.append(version3);
    }
    return sb.append(" ]").toString();
  }

  @Override
  public String toString() {
    return this.digest(4);
  }

  /**
   * Gets the description.
   * 
   * @param referrer reference of the image in the container
   * @return the description or null if no data found
   */
  @Override
  public String getDescription(int referrer) {
    // Always null, whatever the referrer.
    return null;
  }
}
