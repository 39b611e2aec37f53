/*
 * Dynamic authentication data object under BER tag 0x7C. It is a template whose nested elements
 * are looked up by tag in one shared map of witness, challenge, response, committed challenge,
 * authentication code, exponential and identification classes. It is built from encoded bytes or
 * from the individual elements, and each getter fetches the matching element as optional. getNonce
 * instead reads a nonce out of a nested constructed sequence.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.type.dynauth.AuthenticationCode;
import com.dramevik.mw.icc.iso7816.type.dynauth.Challenge;
import com.dramevik.mw.icc.iso7816.type.dynauth.CommittedChallenge;
import com.dramevik.mw.icc.iso7816.type.dynauth.DynAuthNonce;
import com.dramevik.mw.icc.iso7816.type.dynauth.Exponential;
import com.dramevik.mw.icc.iso7816.type.dynauth.IdentificationTemplate;
import com.dramevik.mw.icc.iso7816.type.dynauth.Response;
import com.dramevik.mw.icc.iso7816.type.dynauth.Witness;

import java.util.HashMap;
import java.util.Map;

public class DynamicAuthenticationTemplate extends Template {
  public static final BerTag TAG = new BerTag(0x7c);

  /**
   * Built once by the static block below and shared by every instance through getElementFactory.
   */
  public static DataElementFactory elementFactory;

  static {
    Map<BerTag, Class<? extends DataElement>> map =
        new HashMap<BerTag, Class<? extends DataElement>>();
    map.put(Witness.TAG, Witness.class);
    map.put(Challenge.TAG, Challenge.class);
    map.put(Response.TAG, Response.class);
    map.put(CommittedChallenge.TAG, CommittedChallenge.class);
    map.put(AuthenticationCode.TAG, AuthenticationCode.class);
    map.put(Exponential.TAG, Exponential.class);
    map.put(IdentificationTemplate.TAG, IdentificationTemplate.class);
    elementFactory = new MapDataElementFactory(map);
  }

  public DynamicAuthenticationTemplate(byte[] bytes, int offset, int length) {
    super(TAG, bytes, offset, length);
  }

  public DynamicAuthenticationTemplate(Witness witness, Challenge challenge, Response response,
      CommittedChallenge committedChallenge, AuthenticationCode authenticationCode,
      Exponential exponential) {
    // The six elements go to Template in this order; the longer constructor adds
    // identificationTemplate at the end.
    super(TAG, witness, challenge, response, committedChallenge, authenticationCode, exponential);
  }
  public DynamicAuthenticationTemplate(Witness witness, Challenge challenge, Response response,
      CommittedChallenge committedChallenge, AuthenticationCode authenticationCode,
      Exponential exponential, IdentificationTemplate identificationTemplate) {
    super(
        TAG, witness, challenge, response, committedChallenge, authenticationCode, exponential,
        identificationTemplate);
  }

  public Witness getWitness() { return getOptionalElement(Witness.class); }
  public Challenge getChallenge() { return getOptionalElement(Challenge.class); }
  public Response getResponse() { return getOptionalElement(Response.class); }
  public CommittedChallenge getCommittedChallenge() {
    return getOptionalElement(CommittedChallenge.class);
  }
  public AuthenticationCode getAuthenticationCode() {
    return getOptionalElement(AuthenticationCode.class);
  }
  public Exponential getExponential() { return getOptionalElement(Exponential.class); }
  /**
   * Despite its name, this returns the IdentificationTemplate element.
   */
  public IdentificationTemplate getIdentificationData() {
    return getOptionalElement(IdentificationTemplate.class);
  }
  /**
   * Decoding of nested elements goes through the shared map, so a new element type needs its tag
   * and class added in the static block.
   */
  @Override
  public DataElementFactory getElementFactory() { return elementFactory; }

  /**
   * Finds the nested ImplicitConstructedSequence, takes the first entry of its element list, casts
   * it to ImplicitOctetString and wraps its bytes in a DynAuthNonce. An empty list makes get(0)
   * throw IndexOutOfBoundsException, and a first entry of another type throws ClassCastException.
   */
  public DynAuthNonce getNonce() {
    return new DynAuthNonce(
        ((ImplicitOctetString) getOptionalElement(
                                    ImplicitConstructedSequence.class)
                .getElementList()
                .get(0))
            .getBytes());
  }
}
