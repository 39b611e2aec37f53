/*
 * Decodes and encodes a BER SEQUENCE of four attribute groups: an AccessControlObject, a
 * PrivateKeyDescription, an optional CommonPrivateKeyAttributes under context tag [0], and a
 * GenericKeyAttributes under context tag [1]. decodeContent walks the input in order, reading each
 * element tag itself and checking the two leading ones before passing the rest to each element's
 * decodeSequence. It keeps a content-only count that must equal the announced length.
 * encodeContent builds the same layout back to front for a reversing stream, and decode, encode
 * and toString call these with the outer tag included.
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
 * A BER-coded record of four attribute groups: two mandatory leading elements, an optional one
 * under context tag [0], and a closing one under context tag [1].
 */
public final class GenericPrivateKey implements Serializable, BerType {
   
    private byte[] encoded = null;

    
   /**
    * Filled by decodeContent and read by encodeContent and appendTo. Only subClassAttributes may
    * stay null when encoding.
    */
   private AccessControlObject commonObjectAttributes = null;
   private PrivateKeyDescription classAttributes = null;
   private CommonPrivateKeyAttributes subClassAttributes = null;
   private GenericKeyAttributes typeAttributes = null;

   /**
    * Reads the stream in the order the elements appear. With explicitTag false, the caller must
    * already have consumed the outer tag. Returns header plus content length, not the count of
    * bytes summed in decodedLength.
    */
   public final int decodeContent(InputStream iStream, boolean explicitTag) throws java.io.IOException {
      int decodedLength = 0;
      BerTag berTag = new BerTag();
      // codeLength starts at zero and at first counts only the outer header bytes.
      int codeLength = decodedLength;
      
      if (explicitTag) {
         codeLength += tag.decodeAndCheck(iStream);
      }

      BerLength berLength = new BerLength();
      codeLength += berLength.decode(iStream);
      int totalLength = berLength.val;
      // tag and length bytes plus the announced content length
      int headerAndContentLength = codeLength + totalLength;

      // From here decodedLength counts content bytes only, so it can be compared with the
      // announced length at the end.
      codeLength = berTag.decode(iStream);
      decodedLength += codeLength;   
      if (!(berTag.equals(AccessControlObject.tag))) {
         throw new IOException("Tag does not match the mandatory sequence element tag.");
      }
      commonObjectAttributes = new AccessControlObject();
      // The element tag was already read and checked above, so the sequence is decoded without
      // reading its tag again.
      codeLength = commonObjectAttributes.decodeSequence(iStream, false);
      decodedLength += codeLength;
      
      // The second element's tag is checked the same way, and its sequence is then decoded without
      // the tag.
      codeLength = berTag.decode(iStream);
      decodedLength += codeLength;
      if (!(berTag.equals(PrivateKeyDescription.tag))) {
         throw new IOException("Tag does not match the mandatory sequence element tag.");
      }
      classAttributes = new PrivateKeyDescription();
      codeLength = classAttributes.decodeSequence(iStream, false);
      decodedLength += codeLength;
      
      // The tag read here is either the optional [0] wrapper or, when that is absent, the [1]
      // wrapper.
      codeLength = berTag.decode(iStream);
      decodedLength += codeLength;
      // Context tag [0] is optional. When it is present, one more tag is read so the [1] check
      // below sees the next element's tag.
      if (berTag.equals(0x80, 0x20, 0)) {      
         // The wrapper's length value is not checked. Only its byte count enters the running
         // total.
         codeLength = berLength.decode(iStream);
         decodedLength += codeLength;
         subClassAttributes = new CommonPrivateKeyAttributes();
         // Inside the [0] wrapper the sequence is decoded with true, so it reads its own SEQUENCE
         // tag.
         codeLength = subClassAttributes.decodeSequence(iStream, true);
         decodedLength += codeLength;
         
         // This tag has to be [1]. Otherwise the check below fails and decoding throws.
         codeLength = berTag.decode(iStream);
         decodedLength += codeLength;
      } 
      
      // The [1] element is required. If the tag differs, or the summed length disagrees with the
      // announced length, decoding ends in the exception below.
      if (berTag.equals(0x80, 0x20, 1)) {      
         codeLength = berLength.decode(iStream);
         decodedLength += codeLength;
         typeAttributes = new GenericKeyAttributes();
         // Decoded with true as for [0]; GenericKeyAttributes checks its own SEQUENCE tag inside
         // the wrapper.
         codeLength = typeAttributes.decodeSequence(iStream, true);
         decodedLength += codeLength;
         // Example: the announced length is 60, and the two leading elements take 20 and 15 bytes
         // counting their tags. A [1] wrapper of 1 tag byte, 1 length byte and 23 body bytes then
         // sums to 60, so the method returns.
         if (decodedLength == totalLength) {
            return headerAndContentLength;
         }
      }

      throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + decodedLength);
   }

   /**
    * BER is written backwards here: the last element comes first, and each length and tag is
    * written after its content. The output stream therefore has to be one that reverses the bytes
    * later. Calling this with typeAttributes, classAttributes or commonObjectAttributes unset
    * throws a NullPointerException.
    */
   public final int encodeContent(OutputStream oStream, boolean codeTag) throws IOException {
      int codeLength = 0;
      int sublength = 0;
          
      // typeAttributes is written first because it is the last element in forward order.
      sublength = typeAttributes.encodeSequence(oStream, true);
      codeLength += sublength;
      // The length goes after its content because the stream is reversed. For example, a 5-byte
      // body plus a 1-byte length followed by tag 0xa1 reads as a1 05 <body>.
      codeLength += BerLength.encodeLength(oStream, sublength);
      
      // Constructed context tag [1]. It is written after its length for the same reason.
      oStream.write(0xa1);
      codeLength += 1;

      // The optional [0] wrapper is emitted only when the field is set. It uses the same content,
      // length, tag order as [1].
      if (subClassAttributes != null) {
         sublength = subClassAttributes.encodeSequence(oStream, true);
         codeLength += sublength;
         codeLength += BerLength.encodeLength(oStream, sublength);

         oStream.write(0xa0);
         codeLength += 1;
      } 

      // These two sequences write their own tags and have no context wrapper, matching how
      // decodeContent checks their tags directly.
      sublength = classAttributes.encodeSequence(oStream, true);
      codeLength += sublength;
      sublength = commonObjectAttributes.encodeSequence(oStream, true);
      codeLength += sublength;

      // The outer length covers everything written so far, including the inner tags and lengths.
      codeLength += BerLength.encodeLength(oStream, codeLength);

      // With codeTag false the result lacks the outer tag, which pairs with decodeContent called
      // with explicitTag false.
      if (codeTag) {
         codeLength += tag.encode(oStream);
      }

      return codeLength;
   }

   /**
    * Prints the required fields even when null, marked as empty. The optional field is printed
    * only when it is set.
    */
   public final void appendTo(StringBuilder sb, int indentLevel) {
      sb.append("{");
      sb.append("\n");
      int i;
      // Using <= gives indentLevel+1 tabs, one level deeper than the opening brace.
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
         typeAttributes.appendAsString(sb, indentLevel+1);
      }
      else {
         sb.append("typeAttributes: <empty-required-field>");
      }
      sb.append("\n");
      // The closing brace is indented at indentLevel, back to the level of the opening one.
      for (i=0; i<indentLevel; i++) {
         sb.append("\t");
      }
      sb.append("}");
   }

   @Override
   public final int decode(InputStream iStream) throws java.io.IOException {
      // With true, the outer SEQUENCE tag is read and checked before the length.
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
     * A universal, constructed tag with number 16, the SEQUENCE tag.
     */
    private static BerTag tag = new BerTag(0, 32, 16);
}
