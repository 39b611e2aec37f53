package com.dramevik.mdw.piv;

import java.io.Serializable;

/**
 * PIV access conditions.
 */
public final class PivAccessConditions implements Serializable
{
	/**
	 * Each field is resolved through AccessCondition.fromId at construction, so it is never null
	 * once the object exists.
	 */
	private AccessCondition generalAuth;
	private AccessCondition generatePut;
	private AccessCondition generalAuthContactless;
	private AccessCondition generatePutContactless;

	/**
	 * Constructor.
	 * @param generalAuth General authentication action condition.
	 * @param generatePut Generate/Put action condition.
	 * @param generalAuthContactless General authentication action condition via contactless interface.
	 * @param generatePutContactless Generate/Put action condition via contactless interface.
	 */
	public PivAccessConditions(byte generalAuth, byte generatePut, byte generalAuthContactless, byte generatePutContactless)
	{
		// Any of the four bytes can make fromId throw IllegalArgumentException, so a byte whose
		// low nibble has no matching condition rejects the whole object.
		this.generalAuth = AccessCondition.fromId(generalAuth);
		this.generatePut = AccessCondition.fromId(generatePut);
		this.generalAuthContactless = AccessCondition.fromId(generalAuthContactless);
		this.generatePutContactless = AccessCondition.fromId(generatePutContactless);
	}

	/**
	 * Retrieves the General authentication action condition.
	 * @return AccessCondition.
	 */
	public final AccessCondition getGeneralAuth()
	{
		return generalAuth;
	}

	/**
	 * Retrieves the General authentication action condition via contactless interface.
	 * @return AccessCondition.
	 */
	public final AccessCondition getGeneralAuthContactless()
	{
		return generalAuthContactless;
	}

	@Override
	public final String toString()
	{
		// Lists all four conditions, including the Generate/Put ones that have no getter here.
		return "PIVAccessConditions [GeneralAuth=" + generalAuth.name() + ", GeneratePut=" + generatePut.name() + ", GeneralAuthContactless="
				+ generalAuthContactless.name() + ", GeneratePutContactless=" + generatePutContactless.name() + "]";
	}
}
