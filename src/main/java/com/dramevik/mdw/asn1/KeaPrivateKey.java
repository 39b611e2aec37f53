/*
 * Decodes and encodes a BER SEQUENCE of access-control attributes, a private key description, an
 * optional CommonPrivateKeyAttributes under context tag [0], and KeyTypeAttributes under context
 * tag [1]. decodeContent reads forward, checks the two leading element tags itself, and counts
 * content bytes against the announced length. encodeContent writes the same elements last to first
 * into a stream that is reversed later. decode and encode call these with the outer SEQUENCE tag,
 * and toString renders the fields through appendTo.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * Same layout as GenericPrivateKey, but the [1] element is KeyTypeAttributes, which is coded
 * through its body methods.
 */
public final class KeaPrivateKey implements Serializable, BerType {
   private byte[] encoded = null;

   
   /**
    * Set by decodeContent. encodeContent needs every one of them except subClassAttributes.
    */
   private AccessControlObject commonObjectAttributes = null;
   private PrivateKeyDescription classAttributes = null;
   private CommonPrivateKeyAttributes subClassAttributes = null;
   private KeyTypeAttributes typeAttributes = null;

   /**
    * Returns header plus content length. The end check compares content bytes only against the
    * announced length.
    */
   public final int decodeContent(InputStream iStream, boolean explicitTag) throws java.io.IOException {
      int decodedLength = 0;
      BerTag berTag = new BerTag();
      // codeLength accumulates only header bytes until the first element tag is read.
      int codeLength = decodedLength;
      
      if (explicitTag) {
         codeLength += tag.decodeAndCheck(iStream);
      }

      BerLength berLength = new BerLength();
      codeLength += berLength.decode(iStream);
      int totalLength = berLength.val;
      // tag and length bytes plus the announced content length
      int headerAndContentLength = codeLength + totalLength;

      // From this point decodedLength counts content bytes only.
      codeLength = berTag.decode(iStream);
      decodedLength += codeLength;   
      if (!(berTag.equals(AccessControlObject.tag))) {
         throw new IOException("Tag does not match the mandatory sequence element tag.");
      }
      commonObjectAttributes = new AccessControlObject();
      // The tag was consumed just above, so the element is decoded without reading its tag again.
      codeLength = commonObjectAttributes.decodeSequence(iStream, false);
      decodedLength += codeLength;
      
      // Same check as above, here for the description element.
      codeLength = berTag.decode(iStream);
      decodedLength += codeLength;
      if (!(berTag.equals(PrivateKeyDescription.tag))) {
         throw new IOException("Tag does not match the mandatory sequence element tag.");
      }
      classAttributes = new PrivateKeyDescription();
      codeLength = classAttributes.decodeSequence(iStream, false);
      decodedLength += codeLength;
      
      // This tag is either the optional [0] wrapper or the required [1] wrapper.
      codeLength = berTag.decode(iStream);
      decodedLength += codeLength;
      // Context tag [0] is optional. When it is present, the following tag is read so the [1]
      // check sees it.
      if (berTag.equals(0x80, 0x20, 0)) {      
         // The wrapper's length is not validated. Only its encoded size is counted.
         codeLength = berLength.decode(iStream);
         decodedLength += codeLength;
         subClassAttributes = new CommonPrivateKeyAttributes();
         // Decoded with true, so the sequence reads its own tag inside the [0] wrapper.
         codeLength = subClassAttributes.decodeSequence(iStream, true);
         decodedLength += codeLength;
         
         // Reads the tag that follows the [0] element, which has to be [1].
         codeLength = berTag.decode(iStream);
         decodedLength += codeLength;
      } 
      
      // Any tag other than [1], or a length mismatch after it, falls through to the exception.
      if (berTag.equals(0x80, 0x20, 1)) {      
         // As for [0], only the encoded size of the [1] wrapper's length enters the count.
         codeLength = berLength.decode(iStream);
         decodedLength += codeLength;
         typeAttributes = new KeyTypeAttributes();
         // decodeBody is given true here, unlike the sequences above, which are given false.
         codeLength = typeAttributes.decodeBody(iStream, true);
         decodedLength += codeLength;
         // Example: the announced length is 40, and the leading elements take 12 and 10 bytes. A
         // [1] wrapper of 1 + 1 + 16 bytes reaches 40, so header plus content is returned.
         if (decodedLength == totalLength) {
            return headerAndContentLength;
         }
      }

      throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + decodedLength);
   }

   /**
    * Writes in reverse order for a reversing output stream: the last element first, each length
    * after its content, and each tag after its length. Every field except subClassAttributes must
    * be non-null.
    */
   public final int encodeContent(OutputStream oStream, boolean codeTag) throws IOException {
      int codeLength = 0;
      int sublength = 0;
          
      // encodeBody is the counterpart of the decodeBody call in decodeContent.
      sublength = typeAttributes.encodeBody(oStream, true);
      codeLength += sublength;
      // In the reversed stream this length ends up in front of the body, and tag 0xa1 ends up in
      // front of the length.
      codeLength += BerLength.encodeLength(oStream, sublength);
      
      oStream.write(0xa1);
      codeLength += 1;

      // The [0] wrapper appears only when subClassAttributes is set, matching its optional decode.
      if (subClassAttributes != null) {
         sublength = subClassAttributes.encodeSequence(oStream, true);
         codeLength += sublength;
         codeLength += BerLength.encodeLength(oStream, sublength);

         oStream.write(0xa0);
         codeLength += 1;
      } 

      // Written after [1] and [0] so that these two precede them once the stream is reversed.
      sublength = classAttributes.encodeSequence(oStream, true);
      codeLength += sublength;
      sublength = commonObjectAttributes.encodeSequence(oStream, true);
      codeLength += sublength;

      // Covers the whole content, including the inner [0] and [1] wrappers.
      codeLength += BerLength.encodeLength(oStream, codeLength);

      // codeTag false omits the outer tag, which pairs with decodeContent given explicitTag false.
      if (codeTag) {
         codeLength += tag.encode(oStream);
      }

      return codeLength;
   }

   /**
    * Null required fields print as <empty-required-field>, and a null subClassAttributes is left
    * out entirely. Entries get indentLevel+1 tabs and the closing brace gets indentLevel.
    */
   public final void appendTo(StringBuilder sb, int indentLevel) {
      sb.append("{");
      sb.append("\n");
      int i;
      for (i=0; i<=indentLevel; i++) {
         sb.append("\t");
      }
      if (commonObjectAttributes != null) {
         sb.append("commonObjectAttributes: ");
         commonObjectAttributes.appendTo(sb, indentLevel+1);
      }
      else {
         sb.append("commonObjectAttributes: <empty-required-field>");
      }
      sb.append(",\n");
      for (i=0; i<=indentLevel; i++) {
         sb.append("\t");
      }
      if (classAttributes != null) {
         sb.append("classAttributes: ");
         classAttributes.appendTo(sb, indentLevel+1);
      }
      else {
         sb.append("classAttributes: <empty-required-field>");
      }
      if (subClassAttributes != null) {
         sb.append(",\n");
         for (i=0; i<=indentLevel; i++) {
            sb.append("\t");
         }
         sb.append("subClassAttributes: ");
         subClassAttributes.appendTo(sb, indentLevel+1);
      }
      sb.append(",\n");
      for (i=0; i<=indentLevel; i++) {
         sb.append("\t");
      }
      if (typeAttributes != null) {
         sb.append("typeAttributes: ");
         typeAttributes.appendTo(sb, indentLevel+1);
      }
      else {
         sb.append("typeAttributes: <empty-required-field>");
      }
      sb.append("\n");
      for (i=0; i<indentLevel; i++) {
         sb.append("\t");
      }
      sb.append("}");
   }

   @Override
   public final int decode(InputStream iStream) throws java.io.IOException {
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
