/*
 * Holds shared object identifier constants, each named by its arcs joined with underscores except
 * ansiEcPublicKeyOid; the array passed to each constructor lists those arcs in order. All of them
 * are built once, in textual order, when the class is first initialised, and the class has no
 * instance members. Interleaved static blocks also build identifiers for several parent arcs but
 * keep no reference, so nothing can refer to those objects afterwards, and their only effect is
 * whatever the constructor does.
 */
package com.dramevik.mdw.asn1;

import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;

public final class ObjectIdentifiers {
	
	// identifiers that are constructed but not kept
	static {
		// The first is the common prefix of every id_ constant; the second differs from
		// ansiEcPublicKeyOid only in its fourth arc, 10046 against 10045.
		new BerObjectIdentifier( new int[] {0,4,0,127,0,7 } );
		new BerObjectIdentifier( new int[] {1,2,840,10046,2,1 } );
	}
	/**
	 * The one kept constant not named after its arcs, so code comparing against this identifier
	 * must use this field, because no id_ name exists for it.
	 */
	public static final BerObjectIdentifier ansiEcPublicKeyOid = new BerObjectIdentifier( new int[] {1,2,840,10045,2,1 } ); 
	static {
		// Parent of the next ten constants, which split into subarcs 1 and 2, each followed by
		// leaves 1 to 4.
		new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,3 } );
	}
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_3_1 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,3,1 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_3_1_1 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,3,1,1 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_3_1_2 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,3,1,2 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_3_1_3 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,3,1,3 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_3_1_4 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,3,1,4 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_3_2 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,3,2 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_3_2_1 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,3,2,1 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_3_2_2 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,3,2,2 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_3_2_3 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,3,2,3 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_3_2_4 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,3,2,4 } ); 
	/**
	 * The children of arc 2.2.12 are scattered: 2 and 1 here, 3 and 4 further down, and the parent
	 * itself is built only in the last static block.
	 */
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_12_2 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,12,2 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_12_1 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,12,1 } ); 
	static {
		// Parent of the 24 constants that follow, in subarc order 1, 3, 6, 2, 4; subarc 6 has
		// leaves 2 to 4 but no leaf 1.
		new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4 } );
	}
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_1 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,1 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_1_1 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,1,1 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_1_2 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,1,2 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_1_3 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,1,3 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_1_4 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,1,4 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_3 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,3 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_3_1 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,3,1 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_3_2 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,3,2 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_3_3 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,3,3 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_3_4 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,3,4 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_6 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,6 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_6_2 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,6,2 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_6_3 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,6,3 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_6_4 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,6,4 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_2 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,2 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_2_1 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,2,1 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_2_2 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,2,2 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_2_3 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,2,3 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_2_4 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,2,4 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_4 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,4 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_4_1 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,4,1 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_4_2 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,4,2 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_4_3 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,4,3 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_4_4_4 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,4,4,4 } ); 
	/**
	 * Another child of 2.2.12, placed after the 2.2.4 group, with its siblings declared above and
	 * below.
	 */
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_12_3 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,12,3 } ); 
	static {
		// Parent of the two constants that follow, its children 1 and 2.
		new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,1 } );
	}
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_1_1 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,1,1 } ); 
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_1_2 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,1,2 } ); 
	/**
	 * The last child of 2.2.12 that is kept as a field.
	 */
	public static final BerObjectIdentifier id_0_4_0_127_0_7_2_2_12_4 = new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,12,4 } ); 
	static {
		// Built and dropped: the 2.2.12 parent, a six-arc identifier under 1.3.14, and an
		// eight-arc one under the shared 0.4.0.127.0.7 prefix.
		new BerObjectIdentifier( new int[] {0,4,0,127,0,7,2,2,12 } );
		new BerObjectIdentifier( new int[] {1,3,14,3,2,26 } );
		new BerObjectIdentifier( new int[] {0,4,0,127,0,7,1,2 } );
	}


	
}
