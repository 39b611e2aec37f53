/*
 * Decodes and encodes a BER SEQUENCE describing an algorithm: two INTEGER-tagged values
 * (reference, algorithm), one element of any tag (parameters), a BIT STRING of supported
 * operations, then an optional OBJECT IDENTIFIER and an optional trailing INTEGER-tagged
 * reference. decodeSequence fills the public fields in that stream order. encodeSequence writes
 * them in the opposite order, because encoding runs back to front: contents first, then the
 * length, then the tag. When rawBytes is set, encodeSequence emits those bytes instead of the
 * fields. decode, encode and toString wrap these methods with the outer tag and indent level zero.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerAny;
import org.openmuc.jasn1.ber.types.BerBitString;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;

public class KeyAlgorithmInfo implements Serializable, BerType {
   public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
   /**
    * When non-null, encodeSequence writes these bytes in place of every field and adds only the
    * SEQUENCE tag, so they must already hold the length octets and contents; decodeSequence never
    * sets them.
    */
   public byte[] rawBytes = null;
   public AlgorithmReference reference = null;
   public BerInteger algorithm = null;
   public BerAny parameters = null;
   public KeyUsageFlags supportedOperations = null;
   public BerObjectIdentifier algId = null;
   public AlgorithmReference algRef = null;

   public KeyAlgorithmInfo() {
   }

   /**
    * Returns the bytes the whole element takes, computed as tag bytes plus length bytes plus the
    * declared content length rather than by summing fields, while sequenceLength counts what was
    * actually read and is checked after each field that may end the sequence. Pass berDecoding
    * false when the caller has already consumed the SEQUENCE tag. For example, with the tag read
    * here, a one-byte length of 20 and four mandatory fields filling 20 bytes, it returns 1 + 1 +
    * 20 = 22.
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
      sequenceLength += berTag.decode(s);
      if (berTag.equals(BerInteger.tag)) {
         this.reference = new AlgorithmReference();
         sequenceLength += this.reference.decode(s, false);
         sequenceLength += berTag.decode(s);
         if (berTag.equals(BerInteger.tag)) {
            this.algorithm = new BerInteger();
            sequenceLength += this.algorithm.decode(s, false);
            sequenceLength += berTag.decode(s);
            // parameters accepts whatever tag follows algorithm; the tag already read is handed to
            // BerAny instead of being matched against a fixed tag.
            this.parameters = new BerAny();
            sequenceLength += this.parameters.decode(s, berTag);
            sequenceLength += berTag.decode(s);
            if (berTag.equals(BerBitString.tag)) {
               this.supportedOperations = new KeyUsageFlags();
               sequenceLength += this.supportedOperations.decode(s, false);
               // The sequence may end after the four mandatory fields; any remaining bytes must
               // start with an OBJECT IDENTIFIER, an INTEGER, or both in that order, or an
               // IOException is thrown.
               if (sequenceLength == lengthTagValue) {
                  return codeLength;
               } else {
                  sequenceLength += berTag.decode(s);
                  if (berTag.equals(BerObjectIdentifier.tag)) {
                     this.algId = new BerObjectIdentifier();
                     sequenceLength += this.algId.decode(s, false);
                     if (sequenceLength == lengthTagValue) {
                        return codeLength;
                     } else {
                        sequenceLength += berTag.decode(s);
                     }
                  }

                  // Reached with the tag after supportedOperations when algId was absent, or with
                  // the tag after algId otherwise; algRef must then close the sequence exactly.
                  if (berTag.equals(BerInteger.tag)) {
                     this.algRef = new AlgorithmReference();
                     sequenceLength += this.algRef.decode(s, false);
                     if (sequenceLength == lengthTagValue) {
                        return codeLength;
                     } else {
                        throw new IOException("Unexpected end of sequence, length tag: " + lengthTagValue + ", actual sequence length: " + sequenceLength);
                     }
                  } else {
                     throw new IOException("Unexpected end of sequence, length tag: " + lengthTagValue + ", actual sequence length: " + sequenceLength);
                  }
               }
            } else {
               throw new IOException("Tag does not match the mandatory sequence element tag.");
            }
         } else {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
         }
      } else {
         throw new IOException("Tag does not match the mandatory sequence element tag.");
      }
   }

   /**
    * Returns the bytes written, counting the SEQUENCE tag only when explicitTag is true; the raw
    * bytes are written last to first to suit the back-to-front order.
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
         if (this.algRef != null) {
            codeLength += this.algRef.encode(s, true);
         }

         if (this.algId != null) {
            codeLength += this.algId.encode(s, true);
         }

         // The four mandatory fields have no null check, so encoding with any of them unset throws
         // NullPointerException.
         codeLength += this.supportedOperations.encode(s, true);
         codeLength += this.parameters.encode(s);
         codeLength += this.algorithm.encode(s, true);
         codeLength += this.reference.encode(s, true);
         codeLength += BerLength.encodeLength(s, codeLength);
         if (explicitTag) {
            codeLength += sequenceTag.encode(s);
         }

         return codeLength;
      }
   }

   /**
    * A missing mandatory field prints a placeholder while a missing optional one is left out; each
    * value is printed through its own string form without further indentation.
    */
   public void appendTo(StringBuilder sb, int indentLevel) {
      int i;
      sb.append("{");
      sb.append("\n");

      int i2;
      for(i2 = 0; i2 < indentLevel + 1; ++i2) {
         sb.append("\t");
      }

      if (this.reference != null) {
         sb.append("reference: ").append(this.reference);
      } else {
         sb.append("reference: ");
         sb.append("<empty-required-field>");
      }

      sb.append(",\n");

      for(i2 = 0; i2 < indentLevel + 1; ++i2) {
         sb.append("\t");
      }

      if (this.algorithm != null) {
         sb.append("algorithm: ").append(this.algorithm);
      } else {
         sb.append("algorithm: ");
         sb.append("<empty-required-field>");
      }

      sb.append(",\n");

      for(i2 = 0; i2 < indentLevel + 1; ++i2) {
         sb.append("\t");
      }

      if (this.parameters != null) {
         sb.append("parameters: ").append(this.parameters);
      } else {
         sb.append("parameters: ");
         sb.append("<empty-required-field>");
      }

      sb.append(",\n");

      for(i2 = 0; i2 < indentLevel + 1; ++i2) {
         sb.append("\t");
      }

      if (this.supportedOperations != null) {
         sb.append("supportedOperations: ").append(this.supportedOperations);
      } else {
         sb.append("supportedOperations: ");
         sb.append("<empty-required-field>");
      }

      if (this.algId != null) {
         sb.append(",\n");

         for(i2 = 0; i2 < indentLevel + 1; ++i2) {
            sb.append("\t");
         }

         sb.append("algId: ").append(this.algId);
      }

      if (this.algRef != null) {
         sb.append(",\n");

         for(i2 = 0; i2 < indentLevel + 1; ++i2) {
            sb.append("\t");
         }

         sb.append("algRef: ").append(this.algRef);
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
