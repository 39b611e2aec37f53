/*
 * Decodes and encodes a three-way BER CHOICE, dispatching on the tag to ECParameters, an OBJECT
 * IDENTIFIER or a NULL and storing the match in its own field. decodeChoice accepts a tag an
 * enclosing decoder already read, or reads one itself. Each alternative is then decoded without
 * reading that tag again. encode writes the first non-null field in the same order decoding tries
 * them, and appendTo names that field in its text.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerNull;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * EC domain parameters: CHOICE of explicit ECParameters, a namedCurve OBJECT IDENTIFIER or
 * implicitlyCA NULL.
 */
public final class EcParameterChoice implements Serializable, BerType {

    private ECParameters ecParameters = null;
    private BerObjectIdentifier namedCurve = null;
    private BerNull implicitlyCA = null;

    public EcParameterChoice() {
    }

    /**
     * A given berTag counts as already read; an unmatched tag then returns 0, and throws only when
     * the tag was read here.
     */
    public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {
        int codeLength = 0;
        BerTag choiceTag = berTag;
        if (choiceTag == null) {
            choiceTag = new BerTag();
            codeLength += choiceTag.decode(is);
        }
        if (choiceTag.equals(ECParameters.tag)) {
            ecParameters = new ECParameters();
            // false skips the tag; decodeValue reads length and contents. Example: a 1-byte tag
            // read here plus 30 bytes from decodeValue returns 31.
            return codeLength + ecParameters.decodeValue(is, false);
        }
        if (choiceTag.equals(BerObjectIdentifier.tag)) {
            namedCurve = new BerObjectIdentifier();
            // The named curve is read the same way: the tag is already consumed, so only length
            // and contents follow.
            return codeLength + namedCurve.decode(is, false);
        }
        if (choiceTag.equals(BerNull.tag)) {
            implicitlyCA = new BerNull();
            // NULL carries no contents, so only its length is read after the tag.
            return codeLength + implicitlyCA.decode(is, false);
        }
        if (berTag != null) {
            // Zero reports a miss without consuming stream bytes, so an enclosing CHOICE can test
            // the same tag elsewhere.
            return 0;
        }
        throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
    }

    @Override
    public final int decode(InputStream is) throws IOException {
        return decodeChoice(is, null);
    }

    @Override
    public final int encode(OutputStream os) throws IOException {
        // The order of these checks decides the winner if several fields are set: ecParameters,
        // then namedCurve, then implicitlyCA.
        if (ecParameters != null) {
            // true makes each alternative write its own tag, since the CHOICE adds none.
            return ecParameters.encodeValue(os, true);
        }
        if (namedCurve != null) {
            return namedCurve.encode(os, true);
        }
        if (implicitlyCA != null) {
            return implicitlyCA.encode(os, true);
        }
        throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
    }

    public final ECParameters getEcParameters() {
        return ecParameters;
    }

    public final BerObjectIdentifier getNamedCurve() {
        return namedCurve;
    }

    public final void setNamedCurve(BerObjectIdentifier namedCurve) {
        // This does not clear ecParameters; if that field is also set, encode still writes
        // ecParameters.
        this.namedCurve = namedCurve;
    }

    public final void appendTo(StringBuilder sb, int indentLevel) {
        if (ecParameters != null) {
            sb.append("ecParameters: ");
            ecParameters.appendTo(sb, indentLevel + 1);
        } else if (namedCurve != null) {
            sb.append("namedCurve: ").append(namedCurve);
        } else if (implicitlyCA != null) {
            sb.append("implicitlyCA: ").append(implicitlyCA);
        } else {
            sb.append("<none>");
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, 0);
        return sb.toString();
    }
}
