/*
 * Reads and writes a two-field BER SEQUENCE. decodeContent checks the optional outer tag and reads
 * the length. It then decodes the octet string and, if declared bytes remain, an integer,
 * comparing a running count against the declared length. encodeContent works in the other
 * direction over a back-to-front stream, writing the integer, the octet string, the length and
 * finally the tag. decode, encode and toString are wrappers that always use the outer tag.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * BER SEQUENCE holding a mandatory OCTET STRING followed by an optional INTEGER; decoding stops as
 * soon as the consumed bytes equal the declared content length.
 */
public class CertBasedAuthenticationAttributes implements Serializable, BerType {

   /**
    * Universal constructed 16 is the SEQUENCE tag, read by decodeContent and written by
    * encodeContent only when their flag is true.
    */
   public final static BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

   /**
    * When set, these bytes are written out verbatim in place of the fields, and only the outer tag
    * is added, never a length.
    */
   public byte[] encodedValue = null;

   /**
    * challenge must be set before encoding; securityId may stay null and is then left out of the
    * output.
    */
   public BerOctetString challenge = null;
   public BerInteger securityId = null;

   /**
    * Returns the total bytes read, including tag and length octets; the field values are read from
    * the stream, not sized from it.
    */
   public int decodeContent(java.io.InputStream is, boolean withTag) throws IOException {
      // A single tag object is reused for both element tags, so each check sees only the tag that
      // was just read.
      BerTag berTagWork = new BerTag();
      int totalLength = 0;
      if(withTag) {
         int subLength = tag.decodeAndCheck(is);
         totalLength = totalLength + subLength;
      }

      BerLength berLength = new BerLength();
      totalLength = totalLength + berLength.decode(is);
      int totalDataLength = berLength.val;
      // The declared content length is added up front, so the result does not depend on the
      // element reads below; for example, a tag, one length byte and 10 content bytes return 12.
      totalLength = totalLength + totalDataLength;
      int subLength = 0;
      // subLength counts element tags and element bodies, and it is compared with totalDataLength,
      // not with totalLength.
      subLength = subLength + berTagWork.decode(is);
      if(!berTagWork.equals(BerOctetString.tag)) {
         throw new IOException("Tag does not match the mandatory sequence element tag.");
      } else {
         this.challenge = new BerOctetString();
         subLength = subLength + this.challenge.decode(is, false);
         // A content length that exactly covers the octet string means the optional integer is
         // absent.
         if(subLength == totalDataLength) {
            return totalLength;
         } else {
            // Any second element that is not an INTEGER, or any extra bytes after it, fails the
            // decode.
            subLength = subLength + berTagWork.decode(is);
            if(berTagWork.equals(BerInteger.tag)) {
               this.securityId = new BerInteger();
               // Example: with 10 content bytes, a challenge taking 7 bytes with its tag and a
               // securityId taking 3 bring subLength to 10, and the decode succeeds.
               subLength = subLength + this.securityId.decode(is, false);
               if(subLength == totalDataLength) {
                  return totalLength;
               } else {
                  throw new IOException("Unexpected end of sequence, length tag: " + totalDataLength + ", actual sequence length: " + subLength);
               }
            } else {
               throw new IOException("Unexpected end of sequence, length tag: " + totalDataLength + ", actual sequence length: " + subLength);
            }
         }
      }
   }

   /**
    * Writes into a stream that is filled back to front, so the trailing field goes out first.
    */
   public int encode(OutputStream reverseOS) throws IOException {
      return this.encodeContent(reverseOS, true);
   }

   /**
    * Returns the bytes written; for example, a challenge encoding to 10 bytes and a securityId to
    * 3 give 13, one length byte makes 14, and the tag makes 15.
    */
   public int encodeContent(OutputStream reverseOS, boolean withTag) throws IOException {
      int codeLength = 0;
      if(this.encodedValue != null) {
         // The cached bytes are pushed last byte first to suit the reversed stream.
         for(int subCodeLength = this.encodedValue.length - 1; subCodeLength >= 0; --subCodeLength) {
            reverseOS.write(this.encodedValue[subCodeLength]);
         }

         if(withTag) {
            return codeLength + tag.encode(reverseOS) + this.encodedValue.length;
         } else {
            return this.encodedValue.length;
         }
      } else {
         int subCodeLength1 = 0;
         // securityId goes out first because, in the reversed stream, it must end up after
         // challenge.
         if(this.securityId != null) {
            subCodeLength1 = subCodeLength1 + this.securityId.encode(reverseOS, true);
         }

         codeLength = codeLength + subCodeLength1;
         // The challenge is required here; a null value makes this step throw.
         codeLength = codeLength + this.challenge.encode(reverseOS, true);
         // The length prefix covers only the field bytes counted so far, which is why it follows
         // them.
         codeLength += BerLength.encodeLength(reverseOS, codeLength);
         if(withTag) {
            codeLength += tag.encode(reverseOS);
         }

         return codeLength;
      }
   }

   /**
    * A missing challenge prints a placeholder here instead of failing as encodeContent does;
    * securityId appears only when it is set.
    */
   public void appendFields(StringBuilder sb, int appendLevel) {
      sb.append("{");
      sb.append("\n");

      int i;
      for(i = 0; i < appendLevel + 1; ++i) {
         sb.append("\t");
      }

      if(this.challenge != null) {
         sb.append("cha: ").append(this.challenge);
      } else {
         sb.append("cha: <empty-required-field>");
      }

      if(this.securityId != null) {
         sb.append(",\n");

         for(i = 0; i < appendLevel + 1; ++i) {
            sb.append("\t");
         }

         sb.append("cioSecurityId: ").append(this.securityId);
      }

      sb.append("\n");

      for(i = 0; i < appendLevel; ++i) {
         sb.append("\t");
      }

      sb.append("}");
   }

   public int decode(InputStream is) throws IOException {
      // Expects the outer SEQUENCE tag in the stream and returns the count that includes it.
      return this.decodeContent(is, true);
   }

   public String toString() {
      StringBuilder sb = new StringBuilder();
      this.appendFields(sb, 0);
      return sb.toString();
   }
}
