/*
 * Downloads a key history file over HTTP and turns it into a map from PIV key identifier to X.509
 * certificate. fetchKeyHistory reads the whole response into memory and locates the outer SEQUENCE
 * with SubLds. It then parses each element of that sequence as a KeyHistoryFileContainer: the tag
 * 0x04 value names the key slot and the tag 0x30 element holds the certificate. Any failure is
 * logged and ends parsing, so callers receive whatever entries were added before it, possibly
 * none.
 */
package app.piv;

import app.card.container.data.KeyHistoryFileContainer;
import card.container.template.SequenceTemplate;
import app.crypto.util.SubLds;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyHistoryReader {

    public static final Logger log = LoggerFactory.getLogger(KeyHistoryReader.class);

    public static Map<PivKeyId, X509Certificate> fetchKeyHistory(URL keyHistoryUrl) {
        // An EnumMap keyed by PivKeyId; if two entries resolve to the same key id, the later put
        // replaces the earlier certificate.
        Map<PivKeyId, X509Certificate> keys = new EnumMap<>(PivKeyId.class);
        try {
            // Proxy.NO_PROXY makes the connection go direct, ignoring any system proxy settings;
            // the 2000 ms timeout bounds only the connection attempt.
            HttpURLConnection conn = (HttpURLConnection) keyHistoryUrl.openConnection(Proxy.NO_PROXY);
            conn.setConnectTimeout(2000);
            InputStream in;
            try {
                in = conn.getInputStream();
            } catch (final IOException ioex) {
                // A failure to obtain the response stream is rethrown with a network message,
                // which the outer catch then logs instead of propagating.
                throw new IOException("NetworkException: No network connection", ioex);
            }

            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[0xFFFF];

            // Copies the body in chunks of at most 65535 bytes until read returns -1; for example,
            // a 70000-byte body takes at least two reads.
            for (int read = 0; (read = in.read(buffer, 0, buffer.length)) != -1; ) {
                out.write(buffer, 0, read);
            }

            out.flush();

            final byte[] fileContent = out.toByteArray();
            conn.disconnect();

            final SubLds subLds = new SubLds(fileContent);

            // Searches for the SEQUENCE tag; getContent then supplies the bytes that are reparsed
            // as a ConstructedSequence.
            subLds.findTag(ConstructedSequence.TAG.getBytes());

            final byte[] certEncoded = subLds.getContent();
            final ConstructedSequence certificatesSeq = new ConstructedSequence(certEncoded, 0, certEncoded.length);

            for (DataElement dataElement : certificatesSeq.getDataElements()) {
                final KeyHistoryFileContainer keyHistoryFileContainer = new KeyHistoryFileContainer();
                keyHistoryFileContainer.parse(dataElement.getBerValue());
                final byte[] certificateBlobTag = ((ImplicitOctetString) ((SequenceTemplate) keyHistoryFileContainer.template)
                        .getMandatoryElement(new BerTag(0x04))).getBerValue();

                // The first byte of the tag 0x04 value selects the PivKeyId.
                final PivKeyId keyId = PivKeyId.findByKeyId(certificateBlobTag[0]);
                final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                // getBerElement keeps the tag and length bytes, which CertificateFactory needs
                // because a DER certificate begins with its own SEQUENCE header.
                final byte[] certBlob = ((ImplicitOctetString) ((SequenceTemplate) keyHistoryFileContainer.template)
                        .getMandatoryElement(new BerTag(0x30))).getBerElement();
                keys.put(keyId, (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(certBlob)));

            }

        } catch (Exception e) {
            log.error("Error with key history data", e);
        }

        return keys;
    }

}
