/*
 * Decodes and encodes a SEQUENCE made of a PathEntry, an INTEGER modulus length and an optional
 * ParamsOrRefChoice, held in value, modulusLength and keyInfo. decodeContent reads and checks each
 * element tag itself. It then passes false, or the tag it read in the case of the choice, so that
 * the elements do not read the tag again. It also counts content bytes to compare with the
 * announced length. encodeContent writes the elements back to front, then the length and the tag,
 * for a reversing stream. RsaPrivateKey decodes and encodes this type inside its [1] wrapper.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * A SEQUENCE holding a mandatory file reference, a mandatory INTEGER modulus length and an
 * optional key-info choice at the end.
 */
public final class RsaPrivateKeyAttributes implements Serializable, BerType {
   private byte[] encoded = null;

   private PathEntry value = null;
   private BerInteger modulusLength = null;
   /**
    * Optional. It stays null after decoding when the content ends right after modulusLength, and
    * it is then neither encoded nor printed.
    */
   private ParamsOrRefChoice keyInfo = null;

   /**
    * explicitTag is ignored, and the SEQUENCE tag is always read and checked. Returns header plus
    * content length.
    */
   public final int decodeContent(InputStream iStream, boolean explicitTag) throws java.io.IOException {
      int decodedLength = 0;
      BerTag berTag = new BerTag();
      // codeLength first holds the SEQUENCE tag and length bytes, then it is reused for each
      // step's byte count.
      int codeLength = decodedLength;
      codeLength += tag.decodeAndCheck(iStream);

      BerLength berLength = new BerLength();
      codeLength += berLength.decode(iStream);
      int totalLength = berLength.val;
      // tag and length bytes plus the announced content length
      int headerAndContentLength = codeLength + totalLength;
     
      // From this point decodedLength counts content bytes only.
      codeLength = berTag.decode(iStream);
      // Element tags count toward decodedLength, because totalLength covers the elements including
      // their tags.
      decodedLength += codeLength;   
      if (!(berTag.equals(PathEntry.tag))) {
         throw new IOException("Tag does not match the mandatory sequence element tag.");
      }
      value = new PathEntry();
      // false, because the PathEntry tag was already read and checked above.
      codeLength = value.decodeContents(iStream, false);
      decodedLength += codeLength;
      
      codeLength = berTag.decode(iStream);
      decodedLength += codeLength;
      if (!(berTag.equals(BerInteger.tag))) {
         throw new IOException("Tag does not match the mandatory sequence element tag.");
      }
      modulusLength = new BerInteger();
      // false as well, because the INTEGER tag was consumed by berTag.decode.
      codeLength = modulusLength.decode(iStream, false);
      decodedLength += codeLength;

      // When the content ends right after the integer, the optional keyInfo is absent and stays
      // null.
      if (decodedLength == totalLength) {
         // Example: a PathEntry of 10 bytes with its tag and a 4-byte INTEGER give 14, so an
         // announced length of 14 returns here.
         return headerAndContentLength;
      }
      // This tag is passed to decodeChoice, so the choice is decoded with the tag already
      // consumed.
      codeLength = berTag.decode(iStream);
      decodedLength += codeLength; 
      keyInfo = new ParamsOrRefChoice();
      // The result of decodeChoice is added as the rest of the element, after the tag bytes
      // already counted.
      codeLength = keyInfo.decodeChoice(iStream, berTag);
      decodedLength += codeLength;

      // A trailing element that overruns or falls short of the announced length is rejected.
      if (decodedLength != totalLength) {
         throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + decodedLength);
      }
      return headerAndContentLength;
   }

   /**
    * codeTag is ignored. Fields are written in reverse order (keyInfo, then modulusLength, then
    * value), followed by the length and tag, for a reversing stream. modulusLength and value must
    * be non-null.
    */
   public final int encodeContent(OutputStream oStream, boolean codeTag) throws IOException {
      int codeLength = 0;
      int sublength = 0;

      if (keyInfo != null) {
         // keyInfo is written first so that it ends up last on the wire once the stream is
         // reversed.
         codeLength += keyInfo.encode(oStream);
      }
      // Passing true makes the INTEGER write its own tag, which decodeContent checks against
      // BerInteger.tag.
      codeLength += modulusLength.encode(oStream, true);
      // Passing true asks PathEntry to include its tag, which decodeContent checks against
      // PathEntry.tag.
      sublength = value.encodeContents(oStream, true);
      codeLength += sublength;
      
      // The length covers all three elements, including their own tags.
      codeLength += BerLength.encodeLength(oStream, codeLength);

      codeLength += tag.encode(oStream);

      return codeLength;
   }

   public final PathEntry getValue() {
      return value;
   }

   public final void setValue(PathEntry value) {
      this.value = value;
   }

   /**
    * Prints value and modulusLength, with a placeholder for either one when it is null, and prints
    * keyInfo only when it is set.
    */
   public final void appendTo(StringBuilder sb, int indentLevel) {
      sb.append("{");
      sb.append("\n");
      int i;
      for (i=0; i<=indentLevel; i++) {
         sb.append("\t");
      }
      if (value != null) {
         sb.append("value: ");
         value.appendTo(sb, indentLevel+1);
      }
      else {
         sb.append("value: <empty-required-field>");
      }
      sb.append(",\n");
      for (i=0; i<=indentLevel; i++) {
         sb.append("\t");
      }
      if (modulusLength != null) {
         sb.append("modulusLength: ").append(modulusLength);
      }
      else {
         sb.append("modulusLength: <empty-required-field>");
      }
      if (keyInfo != null) {
         sb.append(",\n");
         for (i=0; i<=indentLevel; i++) {
            sb.append("\t");
         }
         sb.append("keyInfo: ");
         keyInfo.appendTo(sb, indentLevel+1);
      }
      sb.append("\n");
      for (i=0; i<indentLevel; i++) {
         sb.append("\t");
      }
      sb.append("}");
   }

   public final void setModulusLength(BerInteger modulusLength) {
      this.modulusLength = modulusLength;
   }

   public final BerInteger getModulusLength() {
      return modulusLength;
   }

   @Override
   public final int decode(InputStream iStream) throws java.io.IOException {
      // The flag makes no difference, because decodeContent reads the tag in any case.
      return decodeContent(iStream, true);
   }

   @Override
   public final int encode(OutputStream oStream) throws IOException {
      return encodeContent(oStream, true);
   }

   @Override
   public final String toString() {
      StringBuilder _sb = new StringBuilder();
      this.appendTo(_sb, 0);
      return _sb.toString();
   }

    /**
     * Universal constructed tag 16, the SEQUENCE tag.
     */
    private static BerTag tag = new BerTag(0, 32, 16);
}
