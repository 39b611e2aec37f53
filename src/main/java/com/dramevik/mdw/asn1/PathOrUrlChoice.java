/*
 * Holds one alternative of a CHOICE, either a PathEntry or a UrlChoice, picked by the BER tag met
 * while decoding. decodeChoice reads or receives the tag and tests it against PathEntry's tag. Any
 * other tag goes to UrlChoice, which signals a match by returning a nonzero length. encode writes
 * the set field, and appendTo prints it for toString.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * CHOICE between a PathEntry path, selected by its tag, and the alternatives handled by
 * UrlChoice.
 */
public final class PathOrUrlChoice implements Serializable, BerType {


  private byte[] raw = null;

  private PathEntry path= null ;
  private UrlChoice url= null ;


 public PathOrUrlChoice()
 {
 }

  /**
   * When berTagDecoded is null, the tag is read here and its bytes are counted; otherwise the
   * caller has already consumed it, so it is reused and not counted again.
   */
  public final int decodeChoice(InputStream is, BerTag berTagDecoded)
  throws IOException
  {
    int codeLength = 0;
    BerTag berTag= null;
    int length = 0;
    if (berTagDecoded == null){
      berTag = new BerTag();
      codeLength += berTag.decode(is);
    }
    else{
      berTag = berTagDecoded;
    }
    if(berTag.equals(PathEntry.tag)){
      path = new PathEntry();
      // The tag is already consumed, so only the contents are decoded.
      length = path.decodeContents(is, false);
      codeLength += length;
      return codeLength;
    }
   
    url = new UrlChoice();
    length = url.decodeChoice(is, berTag);
    if (length != 0){
      codeLength += length;
      return codeLength;
    }
    // Cleared so that a failed match leaves no empty UrlChoice behind.
    url = null;

    // With a tag read here, no match is an error; with a caller-supplied tag, 0 reports no match,
    // the same signal UrlChoice gives above.
    if (berTagDecoded == null)
      throw new IOException("Error decoding CHOICE: Tag " + berTag +
                            " matched to no item.");
    else
      return 0;
  }

   public PathEntry getPath ()
  {
    return path;
  } 

    /** The path (the same as getPath). */
    public PathEntry getReference() {
        return path;
    }

    public void setPath (PathEntry path)
  {
    this.path = path;
  }

   public int decode(InputStream is) throws IOException {
    int codeLength = 0;
    codeLength += decodeChoice(is, null);
    return codeLength;
  }

  public int encode(OutputStream os) throws IOException {
    int codeLength = 0;
    // url is tried first, so path is written only while url is null.
    if(url != null){
      codeLength += url.encode(os);
      return codeLength;
    }
    if (path != null){
      codeLength += path.encodeContents(os,true);
      return codeLength;
    }
    throw new IOException("Error encoding CHOICE: No element of CHOICE was " +
                          "selected.");
  }

  public void appendTo(StringBuilder sb, int depth)
  {
    if (path != null) {
      sb.append("path: ");
      path.appendTo(sb, depth + 1);
      return;
    }
    
    if(url != null){
      sb.append("url: ");
      url.appendTo(sb, depth + 1);
      return;
    }

    sb.append("<none>");
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    this.appendTo(sb, 0);
    return sb.toString();
  }

}
