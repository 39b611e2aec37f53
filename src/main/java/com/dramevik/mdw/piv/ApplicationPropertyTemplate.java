package com.dramevik.mdw.piv;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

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
			// The tag is matched by decoding both arrays as UTF-8 strings. Invalid sequences such
			// as 0x80 become replacement characters, so a string index need not equal a byte
			// offset and bytes[s + 2] may read the wrong byte or go past the end.
			byte[] array2tag = {(byte) 0x80, (byte) 0x01};
			String stag = new String(array2tag, StandardCharsets.UTF_8);
			String body = new String(bytes, StandardCharsets.UTF_8);
			int s = -1;
			// The test is > 0, not >= 0, so a match at index 0 is ignored and type stays UND.
			if ((s = body.indexOf(stag)) > 0)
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
