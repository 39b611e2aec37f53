/*
 * Lists biometric types, each tied to a three-byte code and a display label, and maps a received
 * code back to its constant. Every code except NO_INFORMATION_GIVEN has exactly one bit set across
 * the three bytes.
 */
package com.dramevik.mw.iso.iso19794_5;

import java.util.Arrays;

public enum BiometricType
{
	NO_INFORMATION_GIVEN ("No Information Given", new byte[]       {0x00, 0x00, 0x00}),
	MULTIPLE_BIOMETRIC   ("Multiple Biometrics Used", new byte[]    {0x00, 0x00, 0x01}),
	FACIAL               ("Facial Features", new byte[]             {0x00, 0x00, 0x02}),
	VOICE                ("Voice", new byte[]                       {0x00, 0x00, 0x04}),
	FINGERPRINT          ("Fingerprint", new byte[]                 {0x00, 0x00, 0x08}),
	IRIS                 ("Iris", new byte[]                        {0x00, 0x00, 0x10}),
	RETINA               ("Retina", new byte[]                      {0x00, 0x00, 0x20}),
	HAND_GEOMETRY        ("Hand Geometry", new byte[]               {0x00, 0x00, 0x40}),
	SIGNATURE_DYNAMICS   ("Signature Dynamics", new byte[]          {0x00, 0x00, (byte) 0x80}),
	KEYSTROKE_DYNAMICS   ("Keystrokes Dynamics", new byte[]         {0x00, 0x01, 0x00}),
	LIP_MOVEMENT         ("Lip Movement", new byte[]                {0x00, 0x02, 0x00}),
	THERMAL_FACE_IMAGE   ("Thermal Face Image", new byte[]          {0x00, 0x04, 0x00}),
	THERMAL_HAND_IMAGE   ("Thermal Hand Image", new byte[]          {0x00, 0x08, 0x00}),
	GAIT                 ("Gait", new byte[]                        {0x00, 0x10, 0x00}),
	BODY_ODOR            ("Body Odor", new byte[]                   {0x00, 0x20, 0x00}),
	DNA                  ("", new byte[]                            {0x00, 0x40, 0x00}),
	EAR_SHAPE            ("Ear Shape", new byte[]                   {0x00, (byte) 0x80, 0x00}),
	FINGER_GEOMETRY      ("Finger Geometry", new byte[]             {0x01, 0x00, 0x00}),
	PALM_PRINT           ("Palm Print", new byte[]                  {0x02, 0x00, 0x00}),
	VEIN_PATTERN         ("Vein Pattern", new byte[]                {0x04, 0x00, 0x00}),
	FOOT_PRINT           ("Foot Print", new byte[]                   {0x08, 0x00, 0x00});
	
	private String mFullDescription;
	private byte[] mCode;
	
	BiometricType(String desc, byte[] code)
	{
		mFullDescription = desc;
		mCode = code;
	}
	
	/**
	 * Matches with Arrays.equals, so the length and every byte must agree: {0x00, 0x00, 0x02}
	 * gives FACIAL. A combined code such as {0x00, 0x00, 0x0A}, a two-byte array or null matches
	 * nothing and yields NO_INFORMATION_GIVEN rather than null.
	 */
	public static BiometricType fromByteArray(byte[] code)
	{
		for (BiometricType bt: BiometricType.values())
		{
			if (Arrays.equals(code, bt.mCode))
			{
				return bt;
			}
		}
		return BiometricType.NO_INFORMATION_GIVEN;
	}
	
	/**
	 * Returns the stored array itself, so writing into it changes the code that fromByteArray
	 * compares against.
	 */
	public final byte[] getCode()
	{
		return mCode;
	}
	
	/**
	 * toString gives the label, not the constant name; name() still returns the constant name.
	 */
	public final String toString()
	{
		return mFullDescription;
	}	
}
