package com.dramevik.mdw.security;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

public final class RsaPublicKeyAdapter extends KeyRecordPublicKey implements RSAPublicKey {

	public RsaPublicKeyAdapter(PublicKeyRecord record) {
		super(record);
	}

	@Override
	public final BigInteger getModulus() {
		// The unsigned modulus bytes are read as a positive magnitude, so a set top bit keeps
		// the value positive.
		return new BigInteger(1, ((PublicKeyRecord) record).getComponents()
				.getComponent(KeyComponents.KeySpecField.publicModulus));
	}

	@Override
	public final BigInteger getPublicExponent() {
		// The cast throws ClassCastException if the record was swapped for a non-public record.
		return new BigInteger(((PublicKeyRecord) record).getComponents()
				.getComponent(KeyComponents.KeySpecField.publicExponent));
	}

}
