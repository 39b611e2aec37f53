/*
 * Decodes and encodes a BER SEQUENCE whose first element is a CHOICE and whose optional second
 * element is another CHOICE. Both alternatives carry their own tags, so the sequence decoder reads
 * each tag and hands it to decodeChoice. Encoding runs back to front, keyInfo before value, then
 * the length and the tag. decode, encode and toString wrap the sequence methods with the outer tag
 * and indent level zero.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * BER SEQUENCE holding a required KeaPublicKeyValue "value" and an optional KeyParamsChoice "keyInfo";
 * rawBytes, when set, replaces field-by-field encoding.
 */
public class ProtectedValue implements Serializable, BerType {
   public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);
   public byte[] rawBytes = null;
   public KeaPublicKeyValue value = null;
   public KeyParamsChoice keyInfo = null;

   public ProtectedValue() {
   }

   /**
    * With rawBytes set, only the tag is added, so those bytes must already hold length and
    * contents. Otherwise value must be non-null or value.encode throws NullPointerException, and a
    * null keyInfo is simply skipped.
    */
   public int encodeSequence(OutputStream s, boolean explicitTag) throws IOException {
      if (this.rawBytes != null) {
         for(int i = this.rawBytes.length - 1; i >= 0; --i) {
            s.write(this.rawBytes[i]);
         }

         if (explicitTag) {
            return this.rawBytes.length + ProtectedValue.sequenceTag.encode(s);
         } else {
            return this.rawBytes.length;
         }
      } else {
         int codeLength = 0;
         if (this.keyInfo != null) {
            codeLength += this.keyInfo.encode(s);
         }

         codeLength += this.value.encode(s);
         codeLength += BerLength.encodeLength(s, codeLength);
         if (explicitTag) {
            codeLength += ProtectedValue.sequenceTag.encode(s);
         }

         return codeLength;
      }
   }

   /**
    * Returns tag bytes plus length bytes plus the declared content length. If value consumes
    * exactly the declared length, keyInfo stays null. Otherwise keyInfo must consume the rest
    * exactly, and any overshoot or shortfall throws IOException with both counts.
    */
   public int decodeSequence(InputStream s, boolean berDecoding) throws IOException {
      int codeLength = 0;
      BerTag berTag = new BerTag();
      if (berDecoding) {
         codeLength += ProtectedValue.sequenceTag.decodeAndCheck(s);
      }

      BerLength length = new BerLength();
      codeLength += length.decode(s);
      int lengthTagValue = length.val;
      codeLength += lengthTagValue;
      int sequenceLength = 0;
      sequenceLength += berTag.decode(s);
      this.value = new KeaPublicKeyValue();
      sequenceLength += this.value.decodeChoice(s, berTag);
      if (sequenceLength == lengthTagValue) {
         return codeLength;
      } else {
         sequenceLength += berTag.decode(s);
         this.keyInfo = new KeyParamsChoice();
         sequenceLength += this.keyInfo.decodeChoice(s, berTag);
         if (sequenceLength == lengthTagValue) {
            return codeLength;
         } else {
            throw new IOException("Unexpected end of sequence, length tag: " + lengthTagValue + ", actual sequence length: " + sequenceLength);
         }
      }
   }

   /**
    * value and keyInfo are nested one indent level deeper. A null value prints a placeholder while
    * a null keyInfo is omitted along with its separator.
    */
   public void appendTo(StringBuilder sb, int indentLevel) {
      int i;
      sb.append("{");
      sb.append("\n");

      int i2;
      for(i2 = 0; i2 < indentLevel + 1; ++i2) {
         sb.append("\t");
      }

      if (this.value != null) {
         sb.append("value: ");
         this.value.appendAsString(sb, indentLevel + 1);
      } else {
         sb.append("value: ");
         sb.append("<empty-required-field>");
      }

      if (this.keyInfo != null) {
         sb.append(",\n");

         for(i2 = 0; i2 < indentLevel + 1; ++i2) {
            sb.append("\t");
         }

         sb.append("keyInfo: ");
         this.keyInfo.appendTo(sb, indentLevel + 1);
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
