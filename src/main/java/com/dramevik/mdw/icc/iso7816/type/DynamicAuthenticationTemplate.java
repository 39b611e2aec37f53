/*
 * Models a dynamic authentication template under tag 0x7C, a container whose children carry
 * witness, challenge, response, committed challenge, authentication code, exponential and
 * identification data. An instance is either assembled from typed elements or decoded from a slice
 * of a byte buffer. A static tag-to-class map, shared by every instance through getElementFactory,
 * pairs each child tag with the class it is decoded as. Typed getters then fetch children by
 * class.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.ElementDecoder;
import com.dramevik.mdw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mdw.icc.asn1.type.MapElementDecoder;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.dynauth.AuthenticationCode;
import com.dramevik.mdw.icc.iso7816.type.dynauth.Challenge;
import com.dramevik.mdw.icc.iso7816.type.dynauth.CommittedChallenge;
import com.dramevik.mdw.icc.iso7816.type.dynauth.DynAuthNonce;
import com.dramevik.mdw.icc.iso7816.type.dynauth.Exponential;
import com.dramevik.mdw.icc.iso7816.type.dynauth.IdentificationTemplate;
import com.dramevik.mdw.icc.iso7816.type.dynauth.Response;
import com.dramevik.mdw.icc.iso7816.type.dynauth.Witness;

import java.util.HashMap;
import java.util.Map;

public class DynamicAuthenticationTemplate extends Template {
    public static final Tag tag = new Tag(0x7C);
    /**
     * Built once in the static block and shared by all instances. Each entry is keyed by the
     * element class's own TAG constant, so a tag and its class cannot drift apart.
     */
    private static ElementDecoder tagMap;

    static {
        Map map = new HashMap<>();
        map.put(Witness.TAG, Witness.class);
        map.put(Challenge.TAG, Challenge.class);
        map.put(Response.TAG, Response.class);
        map.put(CommittedChallenge.TAG, CommittedChallenge.class);
        map.put(AuthenticationCode.TAG, AuthenticationCode.class);
        map.put(Exponential.TAG, Exponential.class);
        map.put(IdentificationTemplate.TAG, IdentificationTemplate.class);
        tagMap = new MapElementDecoder(map);
    }

    public DynamicAuthenticationTemplate(Witness witness, Challenge challenge, Response response,
        CommittedChallenge committedChallenge, AuthenticationCode authenticationCode, Exponential exponential) {
        super(tag, witness, challenge, response, committedChallenge, authenticationCode, exponential);
    }
    
    /**
     * Same as the six-element form, with the identification template appended as the last element.
     */
    public DynamicAuthenticationTemplate(Witness witness, Challenge challenge, Response response,
        CommittedChallenge committedChallenge, AuthenticationCode authenticationCode, Exponential exponential,
        IdentificationTemplate identificationTemplate) {
            super(tag, witness, challenge, response, committedChallenge, authenticationCode, exponential,
                identificationTemplate);
        }

    public DynamicAuthenticationTemplate(byte[] b, int o, int l) {
        super(tag, b, o, l);
    }

    @Override
    protected final ElementDecoder getElementFactory() {
        return tagMap;
    }
    
    /**
     * Like every other getter here except getNonce, this looks up a child by its class through
     * getOptionalElement.
     */
    public AuthenticationCode getAuthenticationCode() {
        return getOptionalElement(AuthenticationCode.class);
    }
    
    public Challenge getChallenge() {
        return getOptionalElement(Challenge.class);
    }
    
    public CommittedChallenge getCommittedChallenge() {
        return getOptionalElement(CommittedChallenge.class);
    }
    
    public Exponential getExponential() {
        return getOptionalElement(Exponential.class);
    }
    
    /**
     * Returns the child of class IdentificationTemplate, the one registered under
     * IdentificationTemplate.TAG.
     */
    public IdentificationTemplate getIdentificationData() {
        return getOptionalElement(IdentificationTemplate.class);
    }
    
    /**
     * Requires a constructed sequence child whose first element is an octet string, and the nonce
     * is that string's bytes. An empty element list makes get(0) throw IndexOutOfBoundsException,
     * and a first element of another type throws ClassCastException.
     */
    public DynAuthNonce getNonce() {
        ImplicitConstructedSequence seq = getOptionalElement(ImplicitConstructedSequence.class);
        ImplicitOctetString octetString = (ImplicitOctetString) seq.getElementList().get(0);
        return new DynAuthNonce(octetString.getBytes());
    }
    
    public Response getResponse() {
        return getOptionalElement(Response.class);
    }

    public Witness getWitness() {
        return getOptionalElement(Witness.class);
    }
}
