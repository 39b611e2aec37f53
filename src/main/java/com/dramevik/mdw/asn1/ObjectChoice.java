/*
 * Decodes and encodes a BER CHOICE between a PathEntry and a list of PrivateKeyChoice entries
 * carried under a context-specific constructed [0] tag. Decoding reads the leading tag, picks the
 * alternative from it, and lets that alternative read only its length and contents. Encoding
 * writes contents before the tag, the back-to-front order the nested list also uses, and returns
 * the bytes written. The nested PrivateKeyList does the SEQUENCE OF work and uses its universal
 * SEQUENCE tag only when asked to.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * A CHOICE between a file reference and a context-tagged [0] list of PrivateKeyChoice entries. Only the
 * alternative that was decoded or set is non-null.
 */
public class ObjectChoice implements Serializable, BerType {
   private byte[] encoded = null;

   private PathEntry path = null;
   private PrivateKeyList objectPrvKey = null;

   /**
    * Returns all bytes consumed, tag included. The tag argument is never read, which is why decode
    * can pass null.
    */
   public final int decodeContent(InputStream iStream, BerTag tag) throws java.io.IOException {
      int codeLength = 0;
      int decodedLength = 0;

      // the choice tag is always read from the stream
      BerTag berTag = new BerTag();
      codeLength = berTag.decode(iStream);
      decodedLength += codeLength;

      // The tag is already consumed here, so PathEntry is told to decode its length and contents
      // only.
      if (berTag.equals(PathEntry.tag)) {         
         path = new PathEntry();
         codeLength = path.decodeContents(iStream, false);

         decodedLength += codeLength;
      } else if (berTag.equals(0x80, 0x20, 0)) {
         // Tag 0x80|0x20|0 is context-specific, constructed, number 0. It takes the place of the
         // list's SEQUENCE tag, so the list is told not to read one.
         objectPrvKey = new PrivateKeyList();
         codeLength = objectPrvKey.decodeContent(iStream, false);

         decodedLength += codeLength;
      } else {
         throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
      }

      return decodedLength;
   }
   
   /** The same as getPath. */
   public final PathEntry getReference() {
       return getPath();
   }

   public final PathEntry getPath() {
      return path;
   }

   public final void appendTo(StringBuilder sb, int indentLevel) {
      if (path != null) {
         sb.append("path: ");
         path.appendTo(sb, indentLevel + 1);

         return;
      }
      if (objectPrvKey != null) {
         sb.append("objectPrvKey: ");
         objectPrvKey.appendTo(sb, indentLevel + 1);

         return;
      }
      sb.append("<none>");
   }

   @Override
   public int decode(InputStream iStream) throws java.io.IOException {
      return decodeContent(iStream, null);
   }

   @Override
   public int encode(OutputStream oStream) throws IOException {
      int codeLength = 0;
      
      // The list writes its elements and length first, and 0xa0, the same [0] tag that decode
      // accepts, is written last. That gives tag, length, contents order only on a stream that
      // places each write ahead of earlier ones. The SEQUENCE tag is left out because [0] replaces
      // it.
      if (objectPrvKey != null) {
         codeLength += objectPrvKey.encodeContent(oStream, false);           
         oStream.write(0xa0);
         codeLength++;

         return codeLength;
      }
      if (path != null) {
         codeLength += path.encodeContents(oStream, true);

         return codeLength;
      }
      
      throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
   }

   @Override
   public String toString() {
      StringBuilder _sb = new StringBuilder();
      this.appendTo(_sb, 0);
      return _sb.toString();
   }
   /**
    * A SEQUENCE OF PrivateKeyChoice. Each element takes its own tag from the stream through
    * decodeChoice.
    */
   public static final class PrivateKeyList implements Serializable, BerType {
      private byte[] encoded = null;

       
      /**
       * decodeContent appends without clearing, so decoding twice into one instance keeps the
       * earlier elements.
       */
      private List<PrivateKeyChoice> elements = null;

      public PrivateKeyList() {
         elements = new ArrayList();
      }

      /**
       * Pass explicitTag as false when the caller has already read the tag, as ObjectChoice does
       * for [0]. Returns the tag, length and content bytes consumed.
       */
      public final int decodeContent(InputStream iStream, boolean explicitTag) throws java.io.IOException {
         int decodedLength = 0;
         int codeLength = decodedLength;

         if (explicitTag) {
            codeLength += tag.decodeAndCheck(iStream);
         }

         BerLength berLength = new BerLength();
         decodedLength += codeLength + berLength.decode(iStream);
         int totalLength = berLength.val;
         codeLength = 0;

         // Element sizes are not known ahead, so decoding runs until the running total reaches the
         // declared length. For example, a length of 10 with elements of 6 and 4 stops at exactly
         // 10, while 6 then 5 reaches 11 and fails the check below. A length of 0 gives an empty
         // list.
         while (codeLength < totalLength) {
            PrivateKeyChoice element = new PrivateKeyChoice();
            codeLength += element.decodeChoice(iStream, null);
            elements.add(element);
         }
         decodedLength += codeLength;

         if (codeLength != totalLength) {
            throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + totalLength + " but has " + codeLength);
         }

         return decodedLength;
      
      }

      public final int encodeContent(OutputStream oStream, boolean codeTag) throws IOException {
         int codeLength = 0;

         // Elements are written last to first, then the length of their total, then the optional
         // tag, the back-to-front order that ObjectChoice.encode relies on.
         for (int i = elements.size() - 1; i >= 0; i--) {
            codeLength += elements.get(i).encode(oStream);
         }
         codeLength += BerLength.encodeLength(oStream, codeLength);

         if (codeTag) {
            codeLength += tag.encode(oStream);
         }
         return codeLength;
      }
     
      /**
       * Puts indentLevel+1 tabs before each element and indentLevel tabs before the closing brace.
       */
      public final void appendTo(StringBuilder sb, int indentLevel) {
         sb.append("{\n");

         int i;
         for (i=0; i<=indentLevel; i++) {
            sb.append("\t");
         }

         Iterator it;
         if (elements == null) {
            sb.append("null");
         } else {
            for (it=elements.iterator(); it.hasNext();) {
               ((PrivateKeyChoice)it.next()).appendTo(sb, indentLevel + 1);
               if (it.hasNext()) {
                  sb.append(",\n");
                  for (i=0; i<=indentLevel; i++) {
                     sb.append("\t");
                  }
               }
            }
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
       * Universal class, constructed, number 16: the SEQUENCE tag, used only when codeTag or
       * explicitTag is true.
       */
      private static BerTag tag = new BerTag(0, 32, 16);
   }
}
