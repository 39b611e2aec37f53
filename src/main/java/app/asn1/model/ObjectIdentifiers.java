/*
 * Holds a fixed set of BER object identifiers as public static constants, each stored one
 * extending the shared prefix 0.4.0.127.0.7.2.2. Static fields and static blocks run once, top to
 * bottom, when the class is first initialized, so each constant is built a single time and shared
 * by every caller. Nothing here is computed from input: every value comes from a literal arc
 * array. The constants are grouped under sub-arcs 3, 4, 12 and 1 of that prefix, but the groups
 * are interleaved in the source.
 */
package app.asn1.model;

import org.openmuc.jasn1.ber.types.BerObjectIdentifier;

public final class ObjectIdentifiers {

	static {
		// These identifiers are constructed during class initialization before any field below,
		// and they include arrays outside the shared prefix.
		new BerObjectIdentifier(new int[] { 0, 4, 0, 127, 0, 7 });
		new BerObjectIdentifier(new int[] { 1, 2, 840, 10046, 2, 1 });
		new BerObjectIdentifier(new int[] { 1, 2, 840, 10045, 2, 1 });
		new BerObjectIdentifier(new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 3 });
	}
	/**
	 * Two branches under 0.4.0.127.0.7.2.2.3 follow, child 1 and child 2, each with leaf arcs 1
	 * through 4, giving ten constants counting the two branch nodes.
	 */
	public final static BerObjectIdentifier oidArc2231 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 3, 1 });
	public final static BerObjectIdentifier oidArc22311 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 3, 1, 1 });
	public final static BerObjectIdentifier oidArc22312 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 3, 1, 2 });
	public final static BerObjectIdentifier oidArc22313 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 3, 1, 3 });
	public final static BerObjectIdentifier oidArc22314 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 3, 1, 4 });
	public final static BerObjectIdentifier oidArc2232 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 3, 2 });
	public final static BerObjectIdentifier oidArc22321 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 3, 2, 1 });
	public final static BerObjectIdentifier oidArc22322 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 3, 2, 2 });
	public final static BerObjectIdentifier oidArc22323 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 3, 2, 3 });
	public final static BerObjectIdentifier oidArc22324 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 3, 2, 4 });
	/**
	 * Children 2 and 1 of 0.4.0.127.0.7.2.2.12 sit here in reverse order, and children 3 and 4 are
	 * declared further down. Source position has no effect on the values.
	 */
	public final static BerObjectIdentifier oidArc22122 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 12, 2 });
	public final static BerObjectIdentifier oidArc22121 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 12, 1 });
	static {
		// Builds the parent arc 0.4.0.127.0.7.2.2.4 of the constants that follow, during class
		// initialization.
		new BerObjectIdentifier(new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4 });
	}
	/**
	 * Under 0.4.0.127.0.7.2.2.4 the branches appear in the order 1, 3, 6, 2, 4, and branches 1, 2,
	 * 3 and 4 each carry leaves 1 through 4.
	 */
	public final static BerObjectIdentifier oidArc2241 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 1 });
	public final static BerObjectIdentifier oidArc22411 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 1, 1 });
	public final static BerObjectIdentifier oidArc22412 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 1, 2 });
	public final static BerObjectIdentifier oidArc22413 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 1, 3 });
	public final static BerObjectIdentifier oidArc22414 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 1, 4 });
	public final static BerObjectIdentifier oidArc2243 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 3 });
	public final static BerObjectIdentifier oidArc22431 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 3, 1 });
	public final static BerObjectIdentifier oidArc22432 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 3, 2 });
	public final static BerObjectIdentifier oidArc22433 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 3, 3 });
	public final static BerObjectIdentifier oidArc22434 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 3, 4 });
	/**
	 * Branch 6 differs from its siblings: it has leaves 2, 3 and 4 only, so no constant ends in
	 * 4.6.1.
	 */
	public final static BerObjectIdentifier oidArc2246 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 6 });
	public final static BerObjectIdentifier oidArc22462 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 6, 2 });
	public final static BerObjectIdentifier oidArc22463 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 6, 3 });
	public final static BerObjectIdentifier oidArc22464 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 6, 4 });
	public final static BerObjectIdentifier oidArc2242 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 2 });
	public final static BerObjectIdentifier oidArc22421 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 2, 1 });
	public final static BerObjectIdentifier oidArc22422 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 2, 2 });
	public final static BerObjectIdentifier oidArc22423 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 2, 3 });
	public final static BerObjectIdentifier oidArc22424 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 2, 4 });
	public final static BerObjectIdentifier oidArc2244 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 4 });
	public final static BerObjectIdentifier oidArc22441 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 4, 1 });
	public final static BerObjectIdentifier oidArc22442 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 4, 2 });
	public final static BerObjectIdentifier oidArc22443 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 4, 3 });
	public final static BerObjectIdentifier oidArc22444 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 4, 4, 4 });
	/**
	 * Third child of arc 12, declared apart from its siblings 1 and 2 above.
	 */
	public final static BerObjectIdentifier oidArc22123 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 12, 3 });
	static {
		// Builds the parent arc 0.4.0.127.0.7.2.2.1 of the two constants just below, during class
		// initialization.
		new BerObjectIdentifier(new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 1 });
	}
	/**
	 * Only children 1 and 2 of 0.4.0.127.0.7.2.2.1 are kept as fields.
	 */
	public final static BerObjectIdentifier oidArc2211 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 1, 1 });
	public final static BerObjectIdentifier oidArc2212 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 1, 2 });
	/**
	 * Fourth and last child of arc 12. The children of 12 are thus declared in the order 2, 1, 3,
	 * 4.
	 */
	public final static BerObjectIdentifier oidArc22124 = new BerObjectIdentifier(
			new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 12, 4 });
	static {
		// This last block builds arc 12 itself together with two arrays that fall outside the
		// shared prefix.
		new BerObjectIdentifier(new int[] { 0, 4, 0, 127, 0, 7, 2, 2, 12 });
		new BerObjectIdentifier(new int[] { 1, 3, 14, 3, 2, 26 });
		new BerObjectIdentifier(new int[] { 0, 4, 0, 127, 0, 7, 1, 2 });
	}

}
