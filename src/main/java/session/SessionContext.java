package session;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.java_websocket.WebSocket;

/**
 * A class to hold transient information about the card session
 */
public class SessionContext {
	/**
	 * Captured once at class load, so later changes to the JVM default locale are not picked up.
	 */
	public static final Locale DEFAULT_LOCALE = Locale.getDefault();
	/**
	 * the session secret key; a single zero byte key means not set
	 */
	public SecretKey secretKey = new SecretKeySpec(new byte[]{0x00}, "");
	/**
	 * a dictionary of auxiliary values, for use by subsequent commands
	 * including the preferred language.
	 */
	public final Map<String, String> values = new HashMap<>();
	public boolean ready;

	/**
	 * The websocket argument is not stored.
	 */
	public SessionContext(WebSocket websocket) {
		// initialize with default values
		values.put("DG2", "");
		values.put("CAN", "");
		// LANGUAGE holds a locale string such as "fr_FR", which getLocale splits into
		// language, country and variant for the Locale constructor.
		values.put("LANGUAGE", DEFAULT_LOCALE.toString());
		values.put("MRZ", "");
		values.put("PIN", "");

		this.ready = false;
	}

	// the preferred language as a locale
	public final Locale getLocale(){
		String[] parts = values.get("LANGUAGE").split("_", 3);
		return (new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : ""));
	}

	public final boolean isKeySet() {
		// Compares against a fresh single zero byte key, the marker meaning no key has been set.
		return !secretKey.equals(new SecretKeySpec(new byte[]{0x00}, ""));
	}	
}
