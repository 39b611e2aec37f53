/*
 * Decodes and encodes a standalone BER SEQUENCE OF PrivateKeyChoice, reading and writing the
 * universal SEQUENCE tag itself, unlike ObjectChoice's nested list, which can skip it. Decoding
 * appends elements until their byte total reaches the declared length. Encoding writes elements
 * last to first, then the length, then the tag.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * A top-level SEQUENCE OF PrivateKeyChoice. It always reads and writes its own SEQUENCE tag.
 */
public final class ObjectList implements Serializable, BerType {
   private byte[] encoded = null;

   private List<PrivateKeyChoice> elements = null;

   public ObjectList() {
      elements = new ArrayList();
   }

   /**
    * indentLevel is ignored: one tab of indent and a child level of 1 are fixed, and the closing
    * brace gets no indent.
    */
   private void appendTo(StringBuilder sb, int indentLevel) {
      sb.append("{\n");

      int i;
      for (i = 0; i <= 0; i++) {
         sb.append("\t");
      }

      Iterator it;
      if (elements == null) {
         sb.append("null");
      } else {
         for (it=elements.iterator(); it.hasNext();) {
            ((PrivateKeyChoice)it.next()).appendTo(sb, 0 + 1);
            if (it.hasNext()) {
               sb.append(",\n");
               for (i=0; i <= 0; i++) {
                  sb.append("\t");
               }
            }
         }
      }
      sb.append("\n");
      sb.append("}");
   }

   /**
    * Recreates the list if it is null, so callers can add elements before encoding.
    */
   public final List<PrivateKeyChoice> getElements() {
      if (elements == null) {
         elements = new ArrayList();
      }

      return elements;
   }

   @Override
   public final int decode(InputStream iStream) throws java.io.IOException {
      int decodedLength = 0;
      int codeLength = decodedLength;
      codeLength += tag.decodeAndCheck(iStream);

      BerLength berLength = new BerLength();
      decodedLength += codeLength + berLength.decode(iStream);
      int totalLength = berLength.val;
      codeLength = 0;

      // Stops once the content bytes reach the declared length. An overshoot, such as 11 bytes
      // against a declared 10, throws below. Elements are appended to any already in the list.
      while (codeLength < totalLength) {
         PrivateKeyChoice element = new PrivateKeyChoice();
         codeLength += element.decodeChoice(iStream, null);
         elements.add(element);
      }
      decodedLength += codeLength;

      if (codeLength != totalLength) {
         throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + totalLength + " but has " + codeLength);
      }

      return decodedLength;
   }

   @Override
   public final int encode(OutputStream oStream) throws IOException {
      int codeLength = 0;

      // The last element is written first, then a length covering all element bytes, then the tag,
      // so the tag comes out first on a stream that places each write ahead of earlier ones.
      for (int i = elements.size() - 1; i >= 0; i--) {
         codeLength += elements.get(i).encode(oStream);
      }
      codeLength += BerLength.encodeLength(oStream, codeLength);

      codeLength += tag.encode(oStream);
      return codeLength;
   }

   @Override
   public final String toString() {
      StringBuilder _sb = new StringBuilder();
      this.appendTo(_sb, 0);
      return _sb.toString();
   }

   private static BerTag tag = new BerTag(0, 32, 16);

}
