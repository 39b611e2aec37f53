package com.dramevik.mw.service;

import app.card.file.CardUtils;
import sc.mw.core.service.reader.CardReaderService;
import session.CommandDispatcher;
import sc.websocket.ScWebSocketServer;
import app.crypto.util.KeyParamUtil;
import app.crypto.util.Pair;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.AccessController;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.server.CustomSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebConnector extends Observable {

  public static final Logger logger = LoggerFactory.getLogger(WebConnector.class);

  /**
   * Allow list of cipher suites; only suites both listed here and enabled by the SSL engine are
   * offered, in the engine's order.
   */
  public static final String[] cipherSuites = {
      "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
      "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
      "TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256",
      "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256",
      "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
      "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
      "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
      "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256",
      "TLS_RSA_WITH_AES_256_GCM_SHA384",
      "TLS_RSA_WITH_AES_128_GCM_SHA256",
  };

  /**
   * Allow list of protocols, filtered against the engine's enabled protocols in the same way.
   */
  public static final String[] protocols = {
      "TLSv1.2",
      "TLSv1.3",
  };

  /**
   * Evaluated once at class load from the lowercased os.name. When true it selects the PC/SC
   * reader and the SunX509 key manager; otherwise it selects NFC and X509.
   */
  public static final boolean windows = AccessController.doPrivileged(
      (PrivilegedAction<String>) () -> System.getProperty("os.name")
  ).toLowerCase(Locale.getDefault()).contains("windows");

  // The web socket instance. It can be run on either a NFC reader (for Android) or a PC/SC reader (for Windows)
  public WebSocketServer webSocketServer;

  public boolean initialized;

  public boolean started;

  /**
   * Constructor.
   * @param activity Activity
   */
  public WebConnector(Object activity) {
    super();

    logger.info("Library Version: 2.7.0-ext");

    logger.info("Web Socket Server: url not specified - defaulting to 'wss://localhost:9002'");

    // Reader type follows the platform flag, for example "PCSC" on Windows.
    final CardReaderService cardService = new CardReaderService(activity, windows ? "PCSC" : "NFC");
    final CommandDispatcher dispatcher = new CommandDispatcher(cardService);

    // Binds to the loopback address, so clients must run on the same host.
    final ScWebSocketServer server = new ScWebSocketServer(
        "webconnectorsrv", new InetSocketAddress("127.0.0.1", 9002), dispatcher
    );

    // Registering the server lets the termination Pair sent by stop reach it.
    addObserver(server);

    initialized = false;

    started = false;

    webSocketServer = server;
  }

  /**
   * Initialize the web connector with the proper identity.
   */
  public synchronized void init() {
    logger.debug("init");

    List<String> cipherWhiteList = Arrays.asList(cipherSuites);
    List<String> protocolWhiteList = Arrays.asList(protocols);

    List<String> cipherFound = new ArrayList<>();
    List<String> protocolFound = new ArrayList<>();

    if (webSocketServer == null) {
      logger.warn("Web Connector failed to be initialized");
      return;
    }

    // After a successful init, further calls do nothing, so the keystore is loaded at most once
    // per instance.
    if (initialized) {
      logger.warn("Web Connector is already initialized");
      return;
    }

    // The same algorithm name is also used for the trust manager factory below.
    String keyManagerName = "X509";
    if (windows) {
      keyManagerName = "SunX509";
    }
    SSLContext sslContext;
    try {
      // The same keystore and password feed both the key managers and the trust managers, so the
      // server's own keystore is also its trust store.
      KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
      pkcs12.load(
          this.getClass().getResourceAsStream("/com/dramevik/mw/service/data/keystore.p12"),
          CardUtils.decryptText("4qyZ2Wsg2Ai1I9D1P6uLIEBmpknHww").toCharArray()
      );

      KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(keyManagerName);
      keyFactory.init(pkcs12, CardUtils.decryptText("4qyZ2Wsg2Ai1I9D1P6uLIEBmpknHww").toCharArray());

      TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(keyManagerName);
      trustFactory.init(pkcs12);

      // The context is requested as TLSv1.2; the protocols its engine enables are read back and
      // filtered below.
      sslContext = SSLContext.getInstance("TLSv1.2");
      sslContext.init(keyFactory.getKeyManagers(), trustFactory.getTrustManagers(), null);

    } catch (
        KeyStoreException | IOException | CertificateException
            | NoSuchAlgorithmException | KeyManagementException
            | UnrecoverableKeyException | NoSuchPaddingException
            | InvalidAlgorithmParameterException
            | InvalidKeyException | BadPaddingException
            | IllegalBlockSizeException e) {
      // Any keystore or crypto failure is rethrown unchecked, so init ends with initialized still
      // false and the exception reaches the caller.
      throw new IllegalArgumentException(e);
    }

    // The engine reports the context's default enabled lists; only these defaults are filtered,
    // not the full supported set.
    SSLEngine engine = sslContext.createSSLEngine();
    logger.debug("Ciphers: --- ");
    for (String cip : engine.getEnabledCipherSuites()) {
      if (cipherWhiteList.contains(cip)) {
        logger.debug(cip);
        cipherFound.add(cip);
      }
    }
    logger.debug("Ciphers: --- ");
    // With no overlap, the whole enabled list is logged and init returns with initialized false,
    // for example when the engine enables only suites absent from cipherSuites.
    if (cipherFound.isEmpty()) {
      logger.error("Following cipher suites are incompatible with Norvale security policy:");
      for (String cip : engine.getEnabledCipherSuites()) {
        logger.error(cip);
      }
      return;
    }

    logger.debug("Protocols: --- ");
    for (String pro : engine.getEnabledProtocols()) {
      if (protocolWhiteList.contains(pro)) {
        logger.debug(pro);
        protocolFound.add(pro);
      }
    }
    logger.debug("Protocols: --- ");
    // Same rule for protocols: without a single allowed protocol the factory is never installed.
    if (protocolFound.isEmpty()) {
      logger.error("Following protocols are incompatible with Norvale security policy:");
      for (String pro : engine.getEnabledProtocols()) {
        logger.error(pro);
      }
      return;
    }

    // Installs the filtered lists, so the server negotiates only allowed suites and protocols.
    webSocketServer.setWebSocketFactory(
        new CustomSSLWebSocketServerFactory(sslContext, protocolFound.toArray(new String[0]), cipherFound.toArray(new String[0])));

    // Allows port 9002 to be bound again soon after an earlier server on it has closed.
    webSocketServer.setReuseAddr(true);

    logger.debug("Provider: --- ");
    KeyParamUtil.registerProviders();
    logger.debug("Provider: --- ");

    // Set last, so it is true only when every step above has succeeded.
    initialized = true;
  }

  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Start the web connector.
   */
  public synchronized void start() {
    // start does not check initialized; SmartCardService calls it only after isInitialized returns
    // true.
    logger.debug("start");

    if (webSocketServer == null) {
      logger.warn("Web Connector failed to be initialized");
      return;
    }

    if (started) {
      logger.warn("Web Connector is already started");
      return;
    }

    webSocketServer.start();

    started = true;
  }

  /**
   * Stop the web connector.
   */
  public synchronized void stop() {
    logger.debug("stop");

    if (webSocketServer == null) {
      logger.warn("Web Connector failed to be initialized");
      return;
    }

    // Stopping a server that was never started only logs an error.
    if (!started) {
      logger.error("Web Connector is not started");
      return;
    }

    // Signal the associated web socket instance to terminate if required
    setChanged();
    // Observers are notified while the server is still running, before stop is called on it.
    notifyObservers(new Pair("webconnectorsrv", "Terminated"));

    try {
      webSocketServer.stop();
    } catch (InterruptedException ex) {
      logger.warn("Interrupted!", ex);
      // Restores the interrupt flag so callers can still detect it; the cleanup below runs anyway.
      Thread.currentThread().interrupt();
    }

    // Drops the server registered in the constructor, so later notifications from this instance
    // reach no observer.
    deleteObservers();

    started = false;
  }
}
