/*
 * Decodes the certificate template and can also build its child bytes. getX509Certificate reads
 * the 0x70 value, gunzips it when bit 0x01 of the first 0x71 byte is set, then parses it as X.509,
 * returning null on failure. The three is-methods each test one bit of that same 0x71 byte.
 */
package com.dramevik.mdw.data.nist.template;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Expects outer tag 0x5FC10A.
 */
public class CertificateTemplate extends Template {

  private final static Logger logger = LoggerFactory.getLogger(CertificateTemplate.class);
  private final static Tag tag = new Tag(0x5FC10A);
  private static ElementDecoder elementTypes;
  
  static {
    Map<Tag, Class<? extends DataElement>> map = new HashMap<>();
    map.put(new Tag(0x70), ImplicitOctetString.class);
    map.put(new Tag(0x71), ImplicitOctetString.class);
    map.put(new Tag(0x72), ImplicitOctetString.class);
    map.put(new Tag(0xFE), ImplicitOctetString.class);
    elementTypes = new MapElementDecoder(map);
  }
  
  public CertificateTemplate(byte[] tlv, int start, int len) {
    super(tag, tlv, start, len);
  }
  
  /**
   * Concatenates child TLVs only, with no 0x5FC10A wrapper: the DER certificate under 0x70, 0x71
   * built from the byte 0, then 0x72 and 0xFE from encodeTag alone. A first 0x71 byte of 0 makes
   * all three bit tests false, so the certificate is parsed without gunzip.
   */
  public static byte[] encode(Certificate certificate) throws CertificateEncodingException {
    return ByteUtils.concatAll(
        CrtTemplate.encodeTlvValue((byte)0x70, certificate.getEncoded()),
        CrtTemplate.encodeTlv((byte)0x71, (byte)0),
        CrtTemplate.encodeTag((byte)0x72),
        CrtTemplate.encodeTag((byte)0xfe));
  }

  @Override
  protected final ElementDecoder getElementFactory() {
    return elementTypes;
  }
  
  public ImplicitOctetString getCertInfo() {
    return  (ImplicitOctetString) getMandatoryElement(new Tag(0x71));
  }
  
  public ImplicitOctetString getCertificate() {
    return  (ImplicitOctetString) getMandatoryElement(new Tag(0x70));
  }

  /**
   * Uses the optional lookup, unlike the 0x70 and 0x71 getters, so the result when 0x72 is absent
   * comes from getOptionalElement.
   */
  public ImplicitOctetString getMSCUID() {
    return  (ImplicitOctetString) getOptionalElement(new Tag(0x72));
  }

  /**
   * With a first 0x71 byte of 0x01, the value is gunzipped; with 0x04, it is parsed directly.
   * reset() rewinds to the start, because a ByteArrayInputStream's default mark is offset 0. A
   * gunzip that fails even midway therefore leaves the full raw bytes, and any partial output is
   * dropped.
   */
  public X509Certificate getX509Certificate() {
    ByteArrayInputStream input = new ByteArrayInputStream(getCertificate().getBerValue());
    if (isCompressionTypeMsb()) {
      // On a decompression failure the raw bytes are parsed instead
      try {
        GZIPInputStream gzip = new GZIPInputStream(input);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int nbRead = 0;
        // nbRead starts at 0 only to enter the loop. read returns -1 at end of stream, which ends
        // it, and the > 0 check skips empty reads.
        while (nbRead >= 0) {
          nbRead = gzip.read(buffer, 0, buffer.length);
          if (nbRead > 0) {
            byteArrayOutputStream.write(buffer, 0, nbRead);
          }

        }
        // input is replaced with the inflated bytes only after decompression completes.
        input =  new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
      } catch (ZipException e) {
        logger.warn("not a zip certificate, use the stream as non zipped");
        input.reset();
      } catch (IOException e) {
        logger.warn(e.toString());
        input.reset();
      }
    }
    try {
      // The X.509 factory yields X509Certificate objects, which the cast relies on. Both
      // CertificateException and IOException lead to a null return, which callers must check.
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      final Certificate certificate =  cf.generateCertificate(input);
      input.close();
      return (X509Certificate)certificate;
    } catch (CertificateException | IOException e) {
      return null;
    }
    
    
  }

  /**
   * All three tests index byte 0 of the 0x71 value, so an empty value throws
   * ArrayIndexOutOfBoundsException. Example: a first byte of 0x05 gives isX509 true,
   * isCompressionTypeMsb true and isCompressionTypeLsb false.
   */
  public boolean isCompressionTypeLsb() {
    return (getCertInfo().getBerValue()[0] & 0x02) != 0;
  }

  public boolean isCompressionTypeMsb() {
    return (getCertInfo().getBerValue()[0] & 0x01) != 0;
  }

  public boolean isX509() {
    return (getCertInfo().getBerValue()[0] & 0x04) != 0;
  }
}
