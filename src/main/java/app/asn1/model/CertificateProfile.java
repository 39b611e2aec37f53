/*
 * Models a BER SEQUENCE of three optional fields and its nested SEQUENCE OF list type: an untagged
 * name CHOICE, trustedUsage under context tag [0], and keyIdentifiers under [2]. Decoding reads
 * the outer tag and length, then walks the field tags in declaration order and stops once the
 * bytes consumed equal the declared length. Encoding writes to a reversed stream, so fields go out
 * last to first and each field's contents come before its tag. In both types, a non-null
 * encodedValue replaces field encoding.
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
import org.openmuc.jasn1.ber.types.BerType;

public class CertificateProfile implements Serializable, BerType {

   /**
    * Universal, constructed, 16 is the SEQUENCE tag.
    */
   public final static BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

   /**
    * encodeContent writes this unchanged and adds no length, so it must already hold the length
    * and contents octets.
    */
   public byte[] encodedValue = null;

   public DirectoryName name = null;
   public ExtKeyUsageSyntax trustedUsage = null;
   public CertificateProfile.KeyIdentifierList keyIdentifiers = null;

   public int decodeContent(java.io.InputStream is, boolean withTag) throws IOException {
      BerTag berTagWork = new BerTag();
      int totalLength = 0;
      if(withTag) {
         int subLength = tag.decodeAndCheck(is);
         totalLength = totalLength + subLength;
      }

      BerLength berLength = new BerLength();
      totalLength = totalLength + berLength.decode(is);
      int totalDataLength = berLength.val;
      // totalLength is counted up front from the declared length. subLength tracks how much
      // content has actually been read, and the two are compared after each field.
      totalLength = totalLength + totalDataLength;
      if(totalDataLength == 0) {
         return totalLength;
      } else {
         int subLength = 0;
         // The first field tag is read once and offered to each field in turn. After a field is
         // consumed, the next tag is read only if bytes remain.
         subLength = subLength + berTagWork.decode(is);
         this.name = new DirectoryName();
         // A result of 0 means the tag is not one of the name alternatives, so name is absent and
         // the same tag is checked against [0] below.
         int subLength1 = this.name.decodeChoice(is, berTagWork);
         if(subLength1 != 0) {
            subLength = subLength + subLength1;
            if(subLength == totalDataLength) {
               return totalLength;
            }

            subLength = subLength + berTagWork.decode(is);
         } else {
            this.name = null;
         }

         // 128 and 32 mean context class and constructed. decodeSequence gets false because this
         // implicit tag stands in for the inner SEQUENCE tag, which is already read.
         if(berTagWork.equals(128, 32, 0)) {
            this.trustedUsage = new ExtKeyUsageSyntax();
            subLength = subLength + this.trustedUsage.decodeSequence(is, false);
            if(subLength == totalDataLength) {
               return totalLength;
            }

            subLength = subLength + berTagWork.decode(is);
         }

         if(berTagWork.equals(128, 32, 2)) {
            this.keyIdentifiers = new CertificateProfile.KeyIdentifierList();
            subLength = subLength + this.keyIdentifiers.decodeContent(is, false);
            if(subLength == totalDataLength) {
               return totalLength;
            }
         }

         // Reached when a tag matches no remaining field or the fields end short of the declared
         // length. For example, a length of 10 whose last field ends after 6 bytes fails here.
         throw new IOException("Unexpected end of sequence, length tag: " + totalDataLength + ", actual sequence length: " + subLength);
      }
   }

   public int encode(OutputStream reverseOS) throws IOException {
      return this.encodeContent(reverseOS, true);
   }

   public int encodeContent(OutputStream reverseOS, boolean withTag) throws IOException {
      int codeLength = 0;
      if(this.encodedValue != null) {
         for(int subCodeLength = this.encodedValue.length - 1; subCodeLength >= 0; --subCodeLength) {
            reverseOS.write(this.encodedValue[subCodeLength]);
         }

         if(withTag) {
            return codeLength + tag.encode(reverseOS) + this.encodedValue.length;
         } else {
            return this.encodedValue.length;
         }
      } else {
         int subCodeLength1;
         // Fields are written in reverse order (keyIdentifiers, trustedUsage, name), so after
         // reversal name comes first, as the decoder expects.
         if(this.keyIdentifiers != null) {
            subCodeLength1 = 0;
            subCodeLength1 = subCodeLength1 + this.keyIdentifiers.encodeContent(reverseOS, false);
            // encodeContent with false writes only the list's contents and length, and the [2] tag
            // written after it takes the place of the SEQUENCE tag.
            codeLength = codeLength + (subCodeLength1 + new BerTag(128, 32, 2).encode(reverseOS));
         }

         if(this.trustedUsage != null) {
            subCodeLength1 = 0;
            subCodeLength1 = subCodeLength1 + this.trustedUsage.encodeSequence(reverseOS, false);
            codeLength = codeLength + (subCodeLength1 + new BerTag(128, 32, 0).encode(reverseOS));
         }

         if(this.name != null) {
            codeLength += this.name.encode(reverseOS);
         }

         // codeLength is the total content length here. For example, 30 content bytes add one
         // short-form length byte, giving 31 before the tag.
         codeLength += BerLength.encodeLength(reverseOS, codeLength);
         if(withTag) {
            codeLength += tag.encode(reverseOS);
         }

         return codeLength;
      }
   }

   public void appendFields(StringBuilder sb, int appendLevel) {
      sb.append("{");
      // isEmpty decides whether ",\n" goes before the next field, so only the present fields
      // appear, each indented one tab deeper than appendLevel.
      boolean isEmpty = true;
      int i;
      if(this.name != null) {
         isEmpty = false;
         sb.append("\n");

         for(i = 0; i < appendLevel + 1; ++i) {
            sb.append("\t");
         }

         sb.append("name: ");
         this.name.appendTo(sb, appendLevel + 1);
      }

      if(this.trustedUsage != null) {
         if(!isEmpty) {
            sb.append(",\n");
         }

         isEmpty = false;

         for(i = 0; i < appendLevel + 1; ++i) {
            sb.append("\t");
         }

         sb.append("trustedUsage: ");
         this.trustedUsage.appendTo(sb, appendLevel + 1);
      }

      if(this.keyIdentifiers != null) {
         if(!isEmpty) {
            sb.append(",\n");
         }

         isEmpty = false;

         for(i = 0; i < appendLevel + 1; ++i) {
            sb.append("\t");
         }

         sb.append("keyIdentifiers: ");
         this.keyIdentifiers.appendFields(sb, appendLevel + 1);
      }

      // If every field is null, the output is just "{", a newline, the closing indentation and
      // "}".
      sb.append("\n");

      for(i = 0; i < appendLevel; ++i) {
         sb.append("\t");
      }

      sb.append("}");
   }

   public int decode(InputStream is) throws IOException {
      return this.decodeContent(is, true);
   }

   public String toString() {
      StringBuilder sb = new StringBuilder();
      this.appendFields(sb, 0);
      return sb.toString();
   }

   /**
    * The list is created empty in the constructor, so decoding appends to whatever it already
    * holds.
    */
   public static class KeyIdentifierList implements Serializable, BerType {

      public final static BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

      public byte[] encodedValue = null;

      public List<IdentifiedValue> identifiers = null;

      public KeyIdentifierList() {
         this.identifiers = new ArrayList();
      }

      public int decodeContent(java.io.InputStream is, boolean withTag) throws IOException {
         int totalLength = 0;
         if(withTag) {
            int dataLength = tag.decodeAndCheck(is);
            totalLength = totalLength + dataLength;
         }

         BerLength berLength = new BerLength();
         totalLength = totalLength + berLength.decode(is);
         int totalDataLength = berLength.val;
         int dataLength1 = 0;

         // Elements are decoded until their combined length reaches the declared length. A zero
         // length decodes no elements.
         while(dataLength1 < totalDataLength) {
            IdentifiedValue element = new IdentifiedValue();
            dataLength1 += element.decodeSequence(is, true);
            this.identifiers.add(element);
         }

         // This happens only when the last element runs past the declared length. For example, 10
         // declared bytes with elements of 6 and 7 consume 13 and fail.
         if(dataLength1 != totalDataLength) {
            throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + totalDataLength + " but has " + dataLength1);
         } else {
            return totalLength + dataLength1;
         }
      }

      public int encode(OutputStream reverseOS) throws IOException {
         return this.encodeContent(reverseOS, true);
      }

      public int encodeContent(OutputStream reverseOS, boolean withTag) throws IOException {
         int codeLength = 0;
         if(this.encodedValue != null) {
            for(int i = this.encodedValue.length - 1; i >= 0; --i) {
               reverseOS.write(this.encodedValue[i]);
            }

            if(withTag) {
               return codeLength + tag.encode(reverseOS) + this.encodedValue.length;
            } else {
               return this.encodedValue.length;
            }
         } else {
            // Iterating from the last element keeps list order in the output because the stream is
            // reversed.
            for(int i = this.identifiers.size() - 1; i >= 0; --i) {
               codeLength += this.identifiers.get(i).encodeSequence(reverseOS, true);
            }

            codeLength += BerLength.encodeLength(reverseOS, codeLength);
            if(withTag) {
               codeLength += tag.encode(reverseOS);
            }

            return codeLength;
         }
      }

      public void appendFields(StringBuilder sb, int appendLevel) {
         sb.append("{\n");

         int i;
         for(i = 0; i < appendLevel + 1; ++i) {
            sb.append("\t");
         }

         // The constructor sets the list, so null appears only if the public field was reassigned.
         if(this.identifiers == null) {
            sb.append("null");
         } else {
            Iterator it = this.identifiers.iterator();

            while(it.hasNext()) {
               ((IdentifiedValue)it.next()).appendSequence(sb, appendLevel + 1);
               // Breaking before the separator keeps a trailing comma off the last element.
               if(!it.hasNext()) {
                  break;
               }

               sb.append(",\n");

               for(i = 0; i < appendLevel + 1; ++i) {
                  sb.append("\t");
               }
            }
         }

         sb.append("\n");

         for(i = 0; i < appendLevel; ++i) {
            sb.append("\t");
         }

         sb.append("}");
      }

      public int decode(InputStream is) throws IOException {
         return this.decodeContent(is, true);
      }

      public String toString() {
         StringBuilder sb = new StringBuilder();
         this.appendFields(sb, 0);
         return sb.toString();
      }
   }
}
