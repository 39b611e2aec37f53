/*
 * Reads and writes a BER SEQUENCE of an object identifier named protocol, an AlgorithmIdentifier
 * named domainParameter and an optional INTEGER keyId, and prints it as text. Unlike the other
 * types in these files, decode and encode always handle the SEQUENCE tag and have no untagged
 * variant. Decoding reads a tag, checks it against the expected element and then decodes that
 * element without its tag, in sequence order. Encoding writes the elements in reverse order,
 * followed by the length and the tag.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;

public class ProtocolInfo implements Serializable, BerType
{
    /**
     * Standard universal SEQUENCE tag, always checked on decode and always written on encode.
     */
    public static final BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    /**
     * Pre-encoded content without the outer tag; when set, encode writes it reversed and then
     * appends TAG.
     */
    public byte[] code = null;
    public BerObjectIdentifier protocol = null;
    public AlgorithmIdentifier domainParameter = null;
    public BerInteger keyId = null;

    public ProtocolInfo()
    {
        super();
    }

    @Override
    public int decode(InputStream is) throws IOException
    {
        int codeLength = 0;
        // One BerTag instance is reused for every element tag read below.
        BerTag berTag = new BerTag();

        codeLength += TAG.decodeAndCheck(is);

        BerLength length = new BerLength();
        codeLength += length.decode(is);

        /** Expected length as read for this sequence type */
        int expectedSouceLength = length.val;
        // The declared content is counted here so the return value spans the whole encoding; the
        // element reads are checked against it separately.
        codeLength += expectedSouceLength;

        /** Used length, i.e. the length of all subtypes/elements */
        int sumLength = 0;
        sumLength += berTag.decode(is);
        // protocol must come first with the universal OBJECT IDENTIFIER tag; it decodes with
        // withTag false because its tag has already been read.
        if (!berTag.equals(BerObjectIdentifier.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        protocol = new BerObjectIdentifier();
        sumLength += protocol.decode(is, false);

        sumLength += berTag.decode(is);
        // domainParameter must follow, identified by AlgorithmIdentifier.SEQUENCE_TAG and decoded
        // through decodeValue without the tag.
        if (!berTag.equals(AlgorithmIdentifier.SEQUENCE_TAG)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        domainParameter = new AlgorithmIdentifier();
        sumLength += domainParameter.decodeValue(is, false);

        // keyId is read only when content remains; a non-INTEGER tag or a total that misses the
        // declared length throws. Example: declared 30, protocol 11 and domainParameter 15 give
        // 26, and a 4-byte keyId makes 30.
        if (sumLength != expectedSouceLength) {
            sumLength += berTag.decode(is);
            if (!berTag.equals(BerInteger.tag)) {
                throw new IOException(
                        "Unexpected end of sequence, length tag: " + expectedSouceLength + ", actual sequence length: "
                                + sumLength);
            }
            keyId = new BerInteger();
            sumLength += keyId.decode(is, false);
            if (sumLength != expectedSouceLength) {
                throw new IOException(
                        "Unexpected end of sequence, length tag: " + expectedSouceLength + ", actual sequence length: "
                                + sumLength);
            }
        }

        return codeLength;
    }

    @Override
    public int encode(OutputStream os) throws IOException
    {
        if (code != null) {
            for (int i = code.length - 1; i >= 0; i--) {
                os.write(code[i]);
            }
            return TAG.encode(os) + code.length;
        }

        int codeLength = 0;
        // Output runs backwards, so optional keyId goes first, then domainParameter, then
        // protocol; the two required fields must be non-null or a NullPointerException follows.
        if (keyId != null)
        {
            codeLength += keyId.encode(os, true);
        }

        codeLength += domainParameter.encodeValue(os, true);
        codeLength += protocol.encode(os, true);

        // The length covers the three elements just written, before the length octets and tag are
        // added.
        codeLength += BerLength.encodeLength(os, codeLength);

        codeLength += TAG.encode(os);

        return codeLength;
    }

    /**
     * Uses a fixed indent of one tab, with loop bounds of 1. Null required fields print
     * placeholders, and a null keyId is omitted.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\n");

        for (int i = 0; i < 1; i++) {
            sb.append("\t");
        }
        if (protocol != null) {
            sb.append("protocol: ").append(protocol);
        } else {
            sb.append("protocol: <empty-required-field>");
        }
        sb.append(",\n");
        for (int i = 0; i < 1; i++) {
            sb.append("\t");
        }
        if (domainParameter != null) {
            sb.append("domainParameter: ");
            domainParameter.appendTo(sb, 1);
        } else {
            sb.append("domainParameter: <empty-required-field>");
        }
        if (keyId != null) {
            sb.append(",\n");
            for (int i = 0; i < 1; i++) {
                sb.append("\t");
            }
            sb.append("keyId: ").append(keyId);
        }

        return sb.append("\n").append("}").toString();
    }

}//end of class
