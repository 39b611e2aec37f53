/*
 * Round-trips metadata between MetaDataCryptoImpl, acting as the client, and an Engine acting as
 * the server. The client is built from a shared serverRandom and the server's certificate. Its
 * encrypted master secret goes to the server, which decrypts it with the matching private key from
 * a PKCS12 store. The server then derives session keys from that secret and the same random. Each
 * test seals data on one side and checks it on the other, with and without a header string, and
 * expects tampering, mismatched headers or empty input to throw.
 */
package dramevik.bioserver.metadata.android.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import dramevik.bioserver.metadata.android.common.InvalidInputException;
import dramevik.bioserver.metadata.android.common.MetaDataCryptoException;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class MetaDataCryptoImplTest {
    /**
     * Opens both the key store and the "server" key entry read from it.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();
    /**
     * One array serves client and server alike, so both sides derive their keys from the same
     * random.
     */
    private final byte[] serverRandom = new byte[32];

    private KeyStore serverKeys() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // the key store is kept in Base64: test resources are filtered as text
        try (InputStream in = Base64.getMimeDecoder().wrap(getClass().getResourceAsStream("/dramevik/bioserver/server.p12.b64"))) {
            store.load(in, PASSWORD);
        }
        return store;
    }

    private MetaDataCryptoImpl client(KeyStore store) throws Exception {
        // A chain of one: the server's own certificate, DER-encoded.
        List<byte[]> chain = Collections.singletonList(store.getCertificate("server").getEncoded());
        return new MetaDataCryptoImpl(serverRandom, chain);
    }

    /** The server's side: the master secret decrypted with its key, then the same session keys. */
    private Engine server(KeyStore store, byte[] encryptedMasterSecret) throws Exception {
        Engine engine = new Engine();
        // Decryption has to come first, because generateKeys needs the master secret it recovers.
        byte[] masterSecret = engine.decrypt(encryptedMasterSecret, (PrivateKey) store.getKey("server", PASSWORD));
        engine.generateKeys(masterSecret, serverRandom);
        return engine;
    }

    @Test
    public void metadataIsEncryptedForTheServerAndDecryptedThere() throws Exception {
        KeyStore store = serverKeys();
        MetaDataCryptoImpl crypto = client(store);
        Engine server = server(store, crypto.getEncryptedMasterSecret());
        byte[] metaData = "{\"device\":\"test\",\"liveness\":\"passed\"}".getBytes(StandardCharsets.UTF_8);

        assertArrayEquals(metaData, server.verifyMacAndDecrypt(crypto.getEncryptedMetaData(metaData)));
        // The same header string is given on both sides; the next test shows that a different one
        // fails.
        assertArrayEquals(metaData, server.verifyMacAndDecrypt(crypto.getEncryptedMetaData(metaData, "h: 1"), "h: 1"));
        List<byte[]> sections = Collections.singletonList(metaData);
        // This is the reverse direction: the server MACs the sections and the client checks them.
        // verifyMetaData passes by returning and fails by throwing.
        crypto.verifyMetaData(sections, server.macSign(sections, "h: 1"), "h: 1");
    }

    @Test
    public void tamperedDataOrOtherHeadersFailTheMac() throws Exception {
        KeyStore store = serverKeys();
        MetaDataCryptoImpl crypto = client(store);
        Engine server = server(store, crypto.getEncryptedMasterSecret());
        byte[] sealed = crypto.getEncryptedMetaData(new byte[] {1, 2, 3}, "headers");

        assertThrows(MetaDataCryptoException.class, () -> server.verifyMacAndDecrypt(sealed, "other headers"));
        // One bit flipped at index 20 of the sealed bytes must break the MAC, even with the right
        // headers.
        sealed[20] ^= 1;
        assertThrows(MetaDataCryptoException.class, () -> server.verifyMacAndDecrypt(sealed, "headers"));
        List<byte[]> sections = Collections.singletonList(new byte[] {1});
        // A MAC that was never computed over the section must be refused.
        assertThrows(MetaDataCryptoException.class, () -> crypto.verifyMetaData(sections, new byte[32], "headers"));
    }

    @Test
    public void emptyInputsAreRejected() throws Exception {
        KeyStore store = serverKeys();
        assertThrows(InvalidInputException.class, () -> new MetaDataCryptoImpl(serverRandom, Collections.emptyList()));
        MetaDataCryptoImpl crypto = client(store);
        // As in the other tests, the master secret is taken before metadata is sealed, so the next
        // call differs from a working one only in its empty input.
        crypto.getEncryptedMasterSecret();
        assertThrows(InvalidInputException.class, () -> crypto.getEncryptedMetaData(new byte[0]));
    }
}
