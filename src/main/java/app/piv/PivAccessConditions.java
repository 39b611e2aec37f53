/*
 * Holds the four access conditions of a PIV container record, each decoded from one byte with
 * AccessCondition.fromCode.
 */
package app.piv;

import java.io.Serializable;

public final class PivAccessConditions implements Serializable{
	
	/**
	 * Access conditions are converted to enums by the fromCode() function 
	 */
	public AccessCondition generalAuth;
	public AccessCondition generatePut;
	public AccessCondition generalAuthContactless;
	public AccessCondition generatePutContactless;
	
	/**
	 * Arguments are, in order, general authenticate, generate/put, and the same two for
	 * contactless; an unrecognised byte throws IllegalArgumentException from fromCode and no
	 * object is created.
	 */
	public PivAccessConditions(byte access1, byte acces2, byte access3, byte acces4) {
		this.generalAuth = AccessCondition.fromCode(access1);
		this.generatePut = AccessCondition.fromCode(acces2);
		this.generalAuthContactless= AccessCondition.fromCode(access3);
		this.generatePutContactless = AccessCondition.fromCode(acces4);
	}

	@Override
	public final String toString() {
		return "PIVAccessConditions [GeneralAuth=" + generalAuth.name() + ", GeneratePut=" + generatePut.name() 
				+ ", GeneralAuthContactless=" + generalAuthContactless.name()+ ", GeneratePutContactless=" 
				+ generatePutContactless.name() + "]";
	}
	
}
