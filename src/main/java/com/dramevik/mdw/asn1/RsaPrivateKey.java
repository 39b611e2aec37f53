/*
 * Decodes and encodes a SEQUENCE of four parts: an AccessControlObject, a PrivateKeyDescription,
 * an optional CommonPrivateKeyAttributes wrapped in context tag [0], and an
 * RsaPrivateKeyAttributes wrapped in context tag [1]. decodeContent reads each tag itself and
 * checks it, then lets the element decode the rest. It counts content bytes separately so it can
 * compare them with the announced length at the end. encodeContent writes the parts in reverse,
 * putting each wrapper's length and tag after its body, for a stream that reverses bytes. The four
 * fields are shared by both codecs, by the accessors and by appendTo.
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
 * The same four-part layout, with RsaPrivateKeyAttributes as the [1] element. Unlike the other two
 * classes, it has accessors, and its tag is public.
 */
public final class RsaPrivateKey implements Serializable, BerType {
   private byte[] encoded = null;

   private AccessControlObject commonObjectAttributes = null;
   private PrivateKeyDescription classAttributes = null;
   /**
    * The only optional part. It stays null when the [0] tag is absent, and it is then skipped by
    * encodeContent and appendTo.
    */
   private CommonPrivateKeyAttributes subClassAttributes = null;
   private RsaPrivateKeyAttributes typeAttributes = null;

   /**
    * Returns header plus content length. The accumulated decodedLength covers content only and
    * must match the announced length exactly.
    */
   public final int decodeContent(InputStream iStream, boolean explicitTag) throws java.io.IOException {
      int decodedLength = 0;
      BerTag berTag = new BerTag();
      // codeLength first accumulates the header (the tag if explicitTag is true, then the length).
      // After that it is reused to hold each step's byte count.
      int codeLength = decodedLength;
      
      if (explicitTag) {
         codeLength += tag.decodeAndCheck(iStream);
      }

      BerLength berLength = new BerLength();
      codeLength += berLength.decode(iStream);
      int totalLength = berLength.val;
      // tag and length bytes plus the announced content length
      int headerAndContentLength = codeLength + totalLength;

      // From this point decodedLength counts content bytes only, for the comparison at the end.
      codeLength = berTag.decode(iStream);
      decodedLength += codeLength;   
      // The tag is compared here, so the element decoder gets false and does not read a tag again.
      if (!(berTag.equals(AccessControlObject.tag))) {
         throw new IOException("Tag does not match the mandatory sequence element tag.");
      }
      commonObjectAttributes = new AccessControlObject();
      codeLength = commonObjectAttributes.decodeSequence(iStream, false);
      decodedLength += codeLength;
      
      codeLength = berTag.decode(iStream);
      decodedLength += codeLength;
      if (!(berTag.equals(PrivateKeyDescription.tag))) {
         throw new IOException("Tag does not match the mandatory sequence element tag.");
      }
      classAttributes = new PrivateKeyDescription();
      codeLength = classAttributes.decodeSequence(iStream, false);
      decodedLength += codeLength;
      
      codeLength = berTag.decode(iStream);
      // This tag is read before it is known which optional part it starts, either [0] or [1].
      decodedLength += codeLength;
      // Context tag [0] is optional. When it is present, the next tag is read so the [1] check
      // sees it.
      if (berTag.equals(0x80, 0x20, 0)) {      
         // The wrapper length is counted but not compared with what the inner sequence consumes.
         codeLength = berLength.decode(iStream);
         decodedLength += codeLength;
         subClassAttributes = new CommonPrivateKeyAttributes();
         // Passing true lets the inner sequence read its own tag inside the [0] wrapper, so that
         // tag is part of the count.
         codeLength = subClassAttributes.decodeSequence(iStream, true);
         decodedLength += codeLength;
         
         codeLength = berTag.decode(iStream);
         decodedLength += codeLength;
      } 
      
      // Reached with either the tag that follows classAttributes or the one that follows [0]. Any
      // other tag falls through to the exception.
      if (berTag.equals(0x80, 0x20, 1)) {      
         codeLength = berLength.decode(iStream);
         decodedLength += codeLength;
         typeAttributes = new RsaPrivateKeyAttributes();
         // RsaPrivateKeyAttributes checks its own SEQUENCE tag whatever the flag, so its tag bytes
         // are part of the returned count.
         codeLength = typeAttributes.decodeContent(iStream, true);
         // Example: tag 1 + 20 bytes for commonObjectAttributes, tag 1 + 15 for classAttributes,
         // then the [1] tag 1, length 1 and a 30-byte inner sequence give 69. This total must
         // equal totalLength.
         decodedLength += codeLength;
         // The only successful exit: the [1] element must be present and the lengths must add up.
         if (decodedLength == totalLength) {
            return headerAndContentLength;
         }
      }

      throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + decodedLength);
   }

   /**
    * codeTag is ignored here, and the outer tag is always written. Output is in reverse order for
    * a reversing stream, and typeAttributes, classAttributes and commonObjectAttributes must be
    * set.
    */
   public final int encodeContent(OutputStream oStream, boolean codeTag) throws IOException {
      int codeLength = 0;
      int sublength = 0;

      // true is passed, but RsaPrivateKeyAttributes writes its SEQUENCE tag whatever the flag, so
      // sublength includes that tag.
      sublength = typeAttributes.encodeContent(oStream, true);
      codeLength += sublength;
      // Once the stream is reversed, this length precedes the body, and the 0xa1 tag below
      // precedes the length.
      codeLength += BerLength.encodeLength(oStream, sublength);
      
      // 0xa1 is the single-byte context-specific constructed tag [1], matching the 0x80, 0x20, 1
      // check in decodeContent.
      oStream.write(0xa1);
      codeLength += 1;

      if (subClassAttributes != null) {
         sublength = subClassAttributes.encodeSequence(oStream, true);
         codeLength += sublength;
         codeLength += BerLength.encodeLength(oStream, sublength);

         // 0xa0 is tag [0], matching the optional check in decodeContent.
         oStream.write(0xa0);
         codeLength += 1;
      } 

      // These two parts are written with their own tags and no wrapper, because decodeContent
      // reads their tags directly.
      sublength = classAttributes.encodeSequence(oStream, true);
      codeLength += sublength;
      sublength = commonObjectAttributes.encodeSequence(oStream, true);
      codeLength += sublength;

      // The outer length spans all content written above, including the inner wrappers.
      codeLength += BerLength.encodeLength(oStream, codeLength);

      // Written last because in the reversed output it comes first.
      codeLength += tag.encode(oStream);

      // Example: 69 content bytes take a one-byte length 0x45 and a one-byte tag, so 71 is
      // returned.
      return codeLength;
   }
   public final AccessControlObject getCommonObjectAttributes() {
      return commonObjectAttributes;
   }

   public final void setClassAttributes(PrivateKeyDescription classAttributes) {
      this.classAttributes = classAttributes;
   }

   public final void setCommonObjectAttributes(AccessControlObject commonObjectAttributes) {
      this.commonObjectAttributes = commonObjectAttributes;
   }

   public final void setTypeAttributes(RsaPrivateKeyAttributes typeAttributes) {
      this.typeAttributes = typeAttributes;
   }

   /**
    * Required fields that are null print as empty. The optional [0] field is left out entirely
    * when null.
    */
   public final void appendTo(StringBuilder sb, int indentLevel) {
      sb.append("{");
      sb.append("\n");
      int i;
      // i <= indentLevel gives indentLevel + 1 tabs on each field line; the closing brace gets
      // indentLevel tabs.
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

   public final PrivateKeyDescription getClassAttributes() {
      return classAttributes;
   }

   public final RsaPrivateKeyAttributes getTypeAttributes() {
      return typeAttributes;
   }

   @Override
   public final int decode(InputStream iStream) throws java.io.IOException {
      // Always reads and checks the outer SEQUENCE tag.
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
    * Universal constructed tag 16 (SEQUENCE). It is public, so other classes can match against it.
    */
   public final static BerTag tag = new BerTag(0, 32, 16);

    /** The common object attributes (label, flags, authId, access rules). */
    public AccessControlObject getObjectAttributes() {
        // Returns the same field as getCommonObjectAttributes.
        return commonObjectAttributes;
    }

    /** The common key attributes (id, usage, key reference, algorithms). */
    public PrivateKeyDescription getKeyAttributes() {
        // Returns the same field as getClassAttributes.
        return classAttributes;
    }
}
