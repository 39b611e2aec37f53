/*
 * Base for key component sets, holding raw component bytes in a map keyed by KeySpecField that
 * each subclass constructor fills. It offers lookup, wiping by clear, and a toString that masks
 * private fields.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.codec.HexUtils;

import java.util.Map;

public abstract class KeyComponents {
	public enum KeySpecField {
		publicModulus,
		publicExponent,
		privateP, privateQ, privateQInv, privateDP, privateDQ,
		// ECC
		eccPrimeP, eccCoefA, eccCoefB, eccBasePoint, eccBasePointOrder, eccCofactor, eccPublicPoint,
		eccPrivatePoint, curveOid
	}
	/**
	 * Set by subclass constructors; getComponent, clear and toString all assume it is non-null.
	 */
	protected Map<KeySpecField, byte[]> components;

	public abstract KeyAlgorithm getKeyAlgorithm();

	public final byte[] getComponent(KeySpecField component) {
		return components.get(component);
	}

	/**
	 * Replace every component with an empty array, so that it cannot be used afterwards.
	 */
	public final void clear() {
		// Keys are kept and their values replaced, so getComponent returns an empty array
		// afterwards, not null.
		for (KeySpecField field : components.keySet()) {
			components.put(field, new byte[0]);
		}
	}

	@Override
	public String toString() {
		String str = "";
		for (KeySpecField field : components.keySet()) {
			if (components.containsKey(field)) {
				str += "[" + field + "(" + components.get(field).length + ") : "
					+ (isPrivateField(field) ? "<hidden>" : HexUtils.bytesToHex(components.get(field))) + "] ";
			}
		}
		return str;
	}

	/**
	 * Masks the five CRT fields and eccPrivatePoint; every other field is printed as hex.
	 */
	private static boolean isPrivateField(KeySpecField field) {
		return field.name().startsWith("private") || field == KeySpecField.eccPrivatePoint;
	}
}
