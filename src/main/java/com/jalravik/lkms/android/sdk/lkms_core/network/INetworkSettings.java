/*
 * LkmsCore.post reads these on every request, so a change applies from the next call.
 */
package com.jalravik.lkms.android.sdk.lkms_core.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * How the licence manager reaches its server: the time-out and, if set, the TLS settings.
 */
public interface INetworkSettings {
    long getTimeoutInSeconds();

    SSLSocketFactory getSslSocketFactory();

    X509TrustManager getX509TrustManager();

    HostnameVerifier getHostNameVerifier();
}
