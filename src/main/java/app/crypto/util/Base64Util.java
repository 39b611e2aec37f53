/*
 * Static pass-throughs to Android's Base64 that take its flag bits unchanged. The private
 * constructor prevents instances.
 */
package app.crypto.util;

import android.util.Base64;

/**
 * Base64 with Android's flags (0 = default), as the session messages carry keys.
 */
public final class Base64Util {

	private Base64Util() {
	}

	public static byte[] decode(String data, int flags) {
		return Base64.decode(data, flags);
	}

	public static String encode(byte[] data, int flags) {
		return Base64.encodeToString(data, flags);
	}
}
