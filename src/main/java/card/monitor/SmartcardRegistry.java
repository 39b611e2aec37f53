/*
 * Maps each known application identifier, written as hex text, to the CardSession class that
 * handles that card type. The map is built once in the static initialiser and cannot be modified
 * by callers.
 */
package card.monitor;

import app.card.aid.CardSession;
import app.card.aid.KnownAids;
import app.crypto.util.HexUtil;

import com.dramevik.mw.smartcards.lds.LDSSmartcard;
import com.dramevik.mw.smartcards.p15.ias.IASSmartcard;
import com.dramevik.mw.smartcards.p15.oic.OICSmartcard;
import com.dramevik.mw.smartcards.piv.PIVSmartcard;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * maps AID hex strings to smartcard classes
 */
public final class SmartcardRegistry {

	// a registry of known smartcard types
	public static final Map<String, Class<? extends CardSession>> SMARTCARD_TYPES;

	static {
		final Map<String, Class<? extends CardSession>> smartcardTypes = new HashMap<>();
		// Keys are the bytesToHex form of the AID bytes, so lookups must format AIDs the same way
		// to match.
		smartcardTypes.put(HexUtil.bytesToHex(KnownAids.cardManagerAid.bytes), IASSmartcard.class);
		smartcardTypes.put(HexUtil.bytesToHex(KnownAids.shortAid.bytes), LDSSmartcard.class);
		smartcardTypes.put(HexUtil.bytesToHex(KnownAids.applicationAid.bytes), OICSmartcard.class);
		smartcardTypes.put(HexUtil.bytesToHex(KnownAids.extraAid.bytes), PIVSmartcard.class);
		SMARTCARD_TYPES = Collections.unmodifiableMap(smartcardTypes);
	}
}
