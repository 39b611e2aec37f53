package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

public class SecretKeyChoice implements Serializable, BerType {
   public byte[] rawBytes = null;
   public AlgIndependentKeyObject algIndependentKey = null;
   public GenericSecretKeyObject genericSecretKey = null;

   public SecretKeyChoice() {
   }

   /**
    * The berTag argument is replaced before use, so the tag is always read from the stream here,
    * and decode can pass null. Both alternatives are then decoded without their tag, and any other
    * tag throws IOException.
    */
   public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
      int codeLength = 0;
      berTag = new BerTag();
      codeLength += berTag.decode(is);
      if (berTag.equals(AlgIndependentKeyObject.TAG)) {
         this.algIndependentKey = new AlgIndependentKeyObject();
         codeLength += this.algIndependentKey.decodeBody(is, false);
         return codeLength;
      } else if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 15)) {
         this.genericSecretKey = new GenericSecretKeyObject();
         codeLength += this.genericSecretKey.decodeContents(is, false);
         return codeLength;
      } else {
         throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
      }
   }

   public void appendTo(StringBuilder sb, int indentLevel) {
      if (this.algIndependentKey != null) {
         sb.append("algIndependentKey: ");
         this.algIndependentKey.appendTo(sb, indentLevel + 1);
      } else if (this.genericSecretKey != null) {
         sb.append("genericSecretKey: ");
         this.genericSecretKey.appendFields(sb, indentLevel + 1);
      } else {
         sb.append("<none>");
      }
   }

   @Override
   public int decode(InputStream is) throws IOException {
      return this.decodeChoice(is, null);
   }

   @Override
   public int encode(OutputStream os) throws IOException {
      // rawBytes is written with nothing added, so it must be the complete encoding, tag included.
      if (this.rawBytes != null) {
         for(int i = this.rawBytes.length - 1; i >= 0; --i) {
            os.write(this.rawBytes[i]);
         }

         return this.rawBytes.length;
      } else {
         int codeLength = 0;
         // If both fields are set, genericSecretKey is encoded and algIndependentKey is ignored.
         if (this.genericSecretKey != null) {
            codeLength += this.genericSecretKey.encodeContents(os, false);
            // implicit tag [15], context-specific, constructed
            os.write(175);
            // Counts the one tag byte written after the contents: 175 = 128 (context class) + 32
            // (constructed) + 15.
            ++codeLength;
            return codeLength;
         } else if (this.algIndependentKey != null) {
            codeLength += this.algIndependentKey.encodeBody(os, true);
            return codeLength;
         } else {
            throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
         }
      }
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      this.appendTo(sb, 0);
      return sb.toString();
   }
}
