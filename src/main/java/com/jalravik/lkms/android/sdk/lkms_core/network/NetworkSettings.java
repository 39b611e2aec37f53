/*
 * A mutable holder for the timeout and the optional TLS objects. All TLS objects stay null until
 * set, and then post keeps the connection's defaults.
 */
package com.jalravik.lkms.android.sdk.lkms_core.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Network settings of the licence manager; the TLS settings are left to the platform when null.
 */
public class NetworkSettings implements INetworkSettings {
    /**
     * The timeout is in seconds. post multiplies it by 1000 and uses it for both connect and read,
     * so 30 means 30000 ms each.
     */
    private long timeoutInSeconds = 30;
    private SSLSocketFactory sslSocketFactory;
    private X509TrustManager x509TrustManager;
    private HostnameVerifier hostNameVerifier;

    @Override
    public long getTimeoutInSeconds() {
        return timeoutInSeconds;
    }

    public void setTimeoutInSeconds(long timeoutInSeconds) {
        this.timeoutInSeconds = timeoutInSeconds;
    }

    @Override
    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public X509TrustManager getX509TrustManager() {
        return x509TrustManager;
    }

    public void setX509TrustManager(X509TrustManager x509TrustManager) {
        this.x509TrustManager = x509TrustManager;
    }

    @Override
    public HostnameVerifier getHostNameVerifier() {
        return hostNameVerifier;
    }

    public void setHostNameVerifier(HostnameVerifier hostNameVerifier) {
        this.hostNameVerifier = hostNameVerifier;
    }
}
