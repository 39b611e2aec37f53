package com.dramevik.mdw.piv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.ecdsa.CurveSuiteBase;

/**
 * Application Property Template of the PIV application.
 */
public class ApplicationPropertyTemplate
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationPropertyTemplate.class);

	/**
	 * Stays UND unless the tag below is found and followed by a recognised value.
	 */
	private CurveSuiteBase.SuiteType type = CurveSuiteBase.SuiteType.UND;
	private byte[] bytes;

	/**
	 * Constructor.
	 * @param aBytes The byte arrays representing the APT Template. It is provided as a byte array.
	 */
	public ApplicationPropertyTemplate(byte[] aBytes)
	{
		// The clone throws NullPointerException on a null argument, so the null check below is
		// never false.
		bytes = aBytes.clone();
		LOGGER.info("Parsing Application Property Template ...");
		if (bytes != null)
		{
			// The tag is matched directly on the byte array, so s is a byte offset; a match with no
			// value byte after it is not considered.
			byte[] array2tag = {(byte) 0x80, (byte) 0x01};
			int s = CrtTemplate.indexOf(bytes, array2tag, 0);
			// The test is > 0, not >= 0, so a match at index 0 is ignored and type stays UND.
			if (s > 0 && s + 2 < bytes.length)
			{
				if (bytes[s + 2] == 0x27)
				{
					type = CurveSuiteBase.SuiteType.CS2;
				}
				else if (bytes[s + 2] == 0x2E)
				{
					type = CurveSuiteBase.SuiteType.CS7;
				}
				else
				{
					LOGGER.error("Parsing APT: failed");
				}
			}
		}
	}

	/**
	 * Retrieves the APT type.
	 * @return CurveSuite type.
	 */
	public final CurveSuiteBase.SuiteType getType()
	{
		return type;
	}

	@Override
	public String toString()
	{
		return "mApt: " + bytes.length + " bytes";
	}
}
