/*
 * Keeps its parent's RSA key handling but fixes the transformation to OAEP padding.
 */
package com.dramevik.mw.icc.util;

public class RsaOaepCryptoUtil extends RsaPkcsCryptoUtil {

	public RsaOaepCryptoUtil(LdsConstants.KeyValue kv) {
		super("RSA/ECB/OAEPPadding", kv);
	}
	public RsaOaepCryptoUtil(byte[] n, byte[] e) {
		super("RSA/ECB/OAEPPadding", n, e);
	}


}
