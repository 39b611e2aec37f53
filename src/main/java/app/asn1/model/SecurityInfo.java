/*
 * Decodes and encodes a BER SEQUENCE whose five elements are all optional: an OBJECT IDENTIFIER,
 * two path entries, an application-tagged octet string and a nested SET OF FileRequest held by
 * SecurityObjectList. Decoding tests each element in a fixed order against the tag in hand, and
 * reads the next tag only after an element is consumed, so elements must appear in that order.
 * Encoding walks them in reverse because it writes back to front, adding length and tag last. When
 * rawBytes is set on either class, it replaces encoding of the fields. appendTo prints only the
 * elements that are present.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

public class SecurityInfo implements Serializable, BerType {
   public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
   public byte[] rawBytes = null;
   public BerObjectIdentifier providerId = null;
   public PathEntry odfPath = null;
   public PathEntry ciaInfoPath = null;
   public BerOctetString aid = null;
   public SecurityObjectList securityFileOrObject = null;

   public SecurityInfo() {
   }

   /**
    * Returns tag bytes plus length bytes plus the declared content length. A declared length of
    * zero returns at once with every field left null. For example, with the tag read here and a
    * one-byte length, the result is 1 + 1 + 0 = 2.
    */
   public int decodeSequence(InputStream s, boolean berDecoding) throws IOException {
      int codeLength = 0;
      BerTag berTag = new BerTag();
      if (berDecoding) {
         codeLength += sequenceTag.decodeAndCheck(s);
      }

      BerLength length = new BerLength();
      codeLength += length.decode(s);
      int lengthTagValue = length.val;
      codeLength += lengthTagValue;
      int sequenceLength = 0;
      if (lengthTagValue != 0) {
         sequenceLength += berTag.decode(s);
         if (berTag.equals(BerObjectIdentifier.tag)) {
            this.providerId = new BerObjectIdentifier();
            sequenceLength += this.providerId.decode(s, false);
            if (sequenceLength == lengthTagValue) {
               return codeLength;
            } else {
               sequenceLength += berTag.decode(s);
            }
         }

         // Each check tests the tag left by the step before, which is still the same tag if the
         // earlier element was absent; a matched element consumes it and, unless the sequence is
         // complete, reads the next tag.
         if (berTag.equals(PathEntry.sequenceTag)) {
            this.odfPath = new PathEntry();
            sequenceLength += this.odfPath.decodeValue(s, false);
            if (sequenceLength == lengthTagValue) {
               return codeLength;
            } else {
               sequenceLength += berTag.decode(s);
            }
         }

         // ciaInfoPath carries implicit tag [0], so only its contents are decoded once the tag
         // matches.
         if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            this.ciaInfoPath = new PathEntry();
            sequenceLength += this.ciaInfoPath.decodeValue(s, false);
            if (sequenceLength == lengthTagValue) {
               return codeLength;
            } else {
               sequenceLength += berTag.decode(s);
            }
         }

         // aid carries implicit tag [APPLICATION 15], primitive, so the octet string is decoded
         // without its own tag.
         if (berTag.equals(BerTag.APPLICATION_CLASS, BerTag.PRIMITIVE, 15)) {
            this.aid = new BerOctetString();
            sequenceLength += this.aid.decode(s, false);
            if (sequenceLength == lengthTagValue) {
               return codeLength;
            } else {
               sequenceLength += berTag.decode(s);
            }
         }

         // Any bytes still left must be the SET OF list and must end the sequence exactly. An
         // unmatched tag, such as an element out of order, throws IOException with the declared
         // and consumed counts.
         if (berTag.equals(SecurityObjectList.sequenceTag)) {
            this.securityFileOrObject = new SecurityObjectList();
            sequenceLength += this.securityFileOrObject.decodeSequence(s, false);
            if (sequenceLength == lengthTagValue) {
               return codeLength;
            } else {
               throw new IOException("Unexpected end of sequence, length tag: " + lengthTagValue + ", actual sequence length: " + sequenceLength);
            }
         } else {
            throw new IOException("Unexpected end of sequence, length tag: " + lengthTagValue + ", actual sequence length: " + sequenceLength);
         }
      } else {
         return codeLength;
      }
   }

   /**
    * With rawBytes set, only the tag is added, so those bytes must hold length and contents.
    * Otherwise present fields are written from securityFileOrObject back to providerId, null ones
    * are skipped, and the length covers all of them.
    */
   public int encodeSequence(OutputStream s, boolean explicitTag) throws IOException {
      if (this.rawBytes != null) {
         for(int i = this.rawBytes.length - 1; i >= 0; --i) {
            s.write(this.rawBytes[i]);
         }

         if (explicitTag) {
            return this.rawBytes.length + sequenceTag.encode(s);
         } else {
            return this.rawBytes.length;
         }
      } else {
         int codeLength = 0;
         if (this.securityFileOrObject != null) {
            codeLength += this.securityFileOrObject.encodeSequence(s, true);
         }

         if (this.aid != null) {
            codeLength += this.aid.encode(s, false);
            // implicit tag [APPLICATION 15], primitive
            s.write(79);
            // Counts the tag byte written just above: 79 = 64 (application class) + 15, primitive.
            // It is written after the contents, so it precedes them in the output.
            ++codeLength;
         }

         if (this.ciaInfoPath != null) {
            codeLength += this.ciaInfoPath.encodeValue(s, false);
            // implicit tag [0], context-specific, constructed
            s.write(160);
            // Counts the tag byte written just above: 160 = 128 (context class) + 32 (constructed)
            // + 0.
            ++codeLength;
         }

         if (this.odfPath != null) {
            codeLength += this.odfPath.encodeValue(s, true);
         }

         if (this.providerId != null) {
            codeLength += this.providerId.encode(s, true);
         }

         codeLength += BerLength.encodeLength(s, codeLength);
         if (explicitTag) {
            codeLength += sequenceTag.encode(s);
         }

         return codeLength;
      }
   }

   /**
    * first controls separators, so a comma and newline go only between present fields. With every
    * field null and indent 0 the result is "{\n}".
    */
   public void appendTo(StringBuilder sb, int indentLevel) {
      boolean first = true;
      int i;
      int i2;
      sb.append("{");
      if (this.providerId != null) {
         first = false;
         sb.append("\n");

         for(i2 = 0; i2 < indentLevel + 1; ++i2) {
            sb.append("\t");
         }

         sb.append("providerId: ").append(this.providerId);
      }

      if (this.odfPath != null) {
         if (!first) {
            sb.append(",\n");
         }

         first = false;

         for(i2 = 0; i2 < indentLevel + 1; ++i2) {
            sb.append("\t");
         }

         sb.append("odfPath: ");
         this.odfPath.appendFields(sb, indentLevel + 1);
      }

      if (this.ciaInfoPath != null) {
         if (!first) {
            sb.append(",\n");
         }

         first = false;

         for(i2 = 0; i2 < indentLevel + 1; ++i2) {
            sb.append("\t");
         }

         sb.append("ciaInfoPath: ");
         this.ciaInfoPath.appendFields(sb, indentLevel + 1);
      }

      if (this.aid != null) {
         if (!first) {
            sb.append(",\n");
         }

         first = false;

         for(i2 = 0; i2 < indentLevel + 1; ++i2) {
            sb.append("\t");
         }

         sb.append("aid: ").append(this.aid);
      }

      if (this.securityFileOrObject != null) {
         if (!first) {
            sb.append(",\n");
         }

         first = false;

         for(i2 = 0; i2 < indentLevel + 1; ++i2) {
            sb.append("\t");
         }

         sb.append("securityFileOrObject: ");
         this.securityFileOrObject.appendTo(sb, indentLevel + 1);
      }

      sb.append("\n");

      for(i = 0; i < indentLevel; ++i) {
         sb.append("\t");
      }

      sb.append("}");
   }

   @Override
   public int decode(InputStream is) throws IOException {
      return this.decodeSequence(is, true);
   }

   @Override
   public int encode(OutputStream os) throws IOException {
      return this.encodeSequence(os, true);
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      this.appendTo(sb, 0);
      return sb.toString();
   }

   /**
    * SET OF FileRequest under universal constructed tag 17. The constructor creates the list empty
    * and decodeSequence appends to it, so decoding twice into one instance keeps the earlier
    * elements.
    */
   public static class SecurityObjectList implements Serializable, BerType {
      public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 17);
      public byte[] rawBytes = null;
      public List<FileRequest> objects = null;

      public SecurityObjectList() {
         this.objects = new ArrayList();
      }

      public int decodeSequence(InputStream s, boolean berDecoding) throws IOException {
         int codeLength = 0;
         int sequenceCodeLength = 0;
         if (berDecoding) {
            codeLength += sequenceTag.decodeAndCheck(s);
         }

         BerLength length = new BerLength();
         codeLength += length.decode(s);
         int lengthTagValue = length.val;
         codeLength += lengthTagValue;

         // Elements are decoded with their own tags until the consumed count reaches the declared
         // length. An element running past the end leaves the count above it and triggers the
         // exception below, and a zero length decodes no elements.
         while (sequenceCodeLength < lengthTagValue) {
            FileRequest element = new FileRequest();
            sequenceCodeLength += element.decodeContents(s, true);
            this.objects.add(element);
         }

         if (sequenceCodeLength != lengthTagValue) {
            throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + lengthTagValue + " but has " + sequenceCodeLength);
         } else {
            return codeLength;
         }
      }

      public int encodeSequence(OutputStream s, boolean explicitTag) throws IOException {
         if (this.rawBytes != null) {
            for(int i = this.rawBytes.length - 1; i >= 0; --i) {
               s.write(this.rawBytes[i]);
            }

            if (explicitTag) {
               return this.rawBytes.length + sequenceTag.encode(s);
            } else {
               return this.rawBytes.length;
            }
         } else {
            int codeLength = 0;

            // Walks the list from last to first so that, with back-to-front writing, elements
            // appear in list order: for [A, B], B is written first and A ends up ahead of it.
            for(int i = this.objects.size() - 1; i >= 0; --i) {
               codeLength += this.objects.get(i).encodeContents(s, true);
            }

            codeLength += BerLength.encodeLength(s, codeLength);
            if (explicitTag) {
               codeLength += sequenceTag.encode(s);
            }

            return codeLength;
         }
      }

      /**
       * Elements are separated by a comma, a newline and indentation. A null list prints null, and
       * an empty list at indent 0 prints "{\n\t\n}".
       */
      public void appendTo(StringBuilder sb, int indentLevel) {
         sb.append("{\n");

         int i;
         for(i = 0; i < indentLevel + 1; ++i) {
            sb.append("\t");
         }

         if (this.objects == null) {
            sb.append("null");
         } else {
            Iterator iterator = this.objects.iterator();
            if (iterator.hasNext()) {
               FileRequest element = (FileRequest)iterator.next();

               while(true) {
                  element.appendTo(sb, indentLevel + 1);
                  if (!iterator.hasNext()) {
                     break;
                  }

                  sb.append(",\n");

                  for(int i2 = 0; i2 < indentLevel + 1; ++i2) {
                     sb.append("\t");
                  }

                  element = (FileRequest)iterator.next();
               }
            }
         }

         sb.append("\n");

         for(i = 0; i < indentLevel; ++i) {
            sb.append("\t");
         }

         sb.append("}");
      }

      @Override
      public int decode(InputStream is) throws IOException {
         return this.decodeSequence(is, true);
      }

      @Override
      public int encode(OutputStream os) throws IOException {
         return this.encodeSequence(os, true);
      }

      @Override
      public String toString() {
         StringBuilder sb = new StringBuilder();
         this.appendTo(sb, 0);
         return sb.toString();
      }
   }
}
