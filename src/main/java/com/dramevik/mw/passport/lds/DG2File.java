/*
 * Parses a data group from a stream into a list of face records. readContent reads the whole
 * stream and looks for tag 0x75. It builds a TLV tree with Iso19794ElementFactory, then pairs each
 * information template's header with its data template into a BiometricInformationTemplate.
 * Parsing runs once, in the constructor, so getFaceInfos only returns what was collected. Any
 * structural mismatch ends construction with an IOException.
 */
package com.dramevik.mw.passport.lds;

import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.nist.BiometricDataTemplate;
import com.dramevik.mw.icc.nist.BiometricHeaderTemplate;
import com.dramevik.mw.icc.nist.BiometricInformationGroupTemplate;
import com.dramevik.mw.icc.nist.Iso19794ElementFactory;
import com.dramevik.mw.iso.iso19794_5.BiometricInformationTemplate;
import com.dramevik.mw.iso.iso19794_5.CBEFF;
import com.dramevik.mw.iso.iso19794_5.ISO19794;
import com.dramevik.mw.iso.iso19794_5.TagParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DG2File extends LDSFile {

  private static final Logger logger = LoggerFactory.getLogger(DG2File.class);

  /**
   * Filled only by readContent; the getter returns this same list object rather than a copy.
   */
  private List<BiometricInformationTemplate> faceInfos = new ArrayList<>();

  /**
   * Constructor.
   * @param in : InputStream
   * @throws IOException : Exception
   */
  public DG2File(InputStream in) throws IOException {
    // Fixed tag value that LDSFile stores and returns from getTag.
    super(258);
    readContent(in);
  }

  public List<BiometricInformationTemplate> getFaceInfos() {
    return faceInfos;
  }

  private void readContent(InputStream in) throws IOException {
    logger.debug("readContent");

    // A stream whose available() reports zero at call time is rejected before any read is
    // attempted.
    if (in.available() == 0) {
      throw new IOException("Empty input");
    }
    // The stream is read in chunks until its end, so data arriving in parts is read in full.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    byte[] chunk = new byte[4096];
    int res;
    while ((res = in.read(chunk)) != -1) {
      buffer.write(chunk, 0, res);
    }
    byte[] value = buffer.toByteArray();

    TagParser parser = new TagParser(value);

    // 0x75 is the DG2 data group tag
    byte[] tag = new byte[] {0x75};
    // If the parser does not report the tag as found, the else branch below throws.
    if (parser.getTag(tag)) {
      byte[] innerData = parser.grabCurrentTagData();
      DataElement container = null;
      try {
        // Any factory failure is wrapped in IOException, so callers handle a single checked type.
        container = new Iso19794ElementFactory().make(innerData, 0, innerData.length);
      } catch (Exception e) {
        throw new IOException("Invalid TLV encoding", e);
      }

      // The top element must be a group template; TLV that decodes but has another shape is
      // rejected here.
      if (!(container instanceof BiometricInformationGroupTemplate)) {
        throw new IOException("Invalid TLV parsing");
      }
      BiometricInformationGroupTemplate bioGroup = (BiometricInformationGroupTemplate) container;

      // Each child must be a NIST information template, and the first child of another type aborts
      // the whole parse.
      for (DataElement data : bioGroup.getBioInfoTemplate()) {
        if (!(data instanceof com.dramevik.mw.icc.nist.BiometricInformationTemplate)) {
          throw new IOException("Invalid TLV parsing");
        }

        com.dramevik.mw.icc.nist.BiometricInformationTemplate facialInfoTpl =
            (com.dramevik.mw.icc.nist.BiometricInformationTemplate) data;

        if (facialInfoTpl.getDataElements().size() < 2) {
          throw new IOException("Invalid data structure. Must have 2 elements "
              + " instead of (" + facialInfoTpl.getDataElements().size() + ")");
        }

        // At least two children are required; when a tag repeats, only the first element carrying
        // it is used for the header or data template.
        BiometricDataTemplate dataTemplate =
            (BiometricDataTemplate) facialInfoTpl.getDataElements(BiometricDataTemplate.TAG).get(0);

        BiometricHeaderTemplate headerTemplate =
            (BiometricHeaderTemplate) facialInfoTpl.getDataElements(BiometricHeaderTemplate.TAG).get(0);

        // The header's BER value becomes the CBEFF part and the data template's BER value the ISO
        // 19794 part, added in stream order.
        faceInfos.add(new BiometricInformationTemplate(
            new CBEFF(headerTemplate.getBerValue()),
            new ISO19794(dataTemplate.getBerValue())
        ));
      }
    } else {
      // Byte.toString prints the tag in decimal, so this message shows 117 rather than 0x75.
      throw new IOException("Invalid TLV encoding: Tag ("
          + Byte.toString((byte) 0x75) + ") not found");
    }
  }

}
