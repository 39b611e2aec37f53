package com.dramevik.mw.iso.iso19794_5;

import java.util.Arrays;

public enum BiometricType
{
	NO_INFORMATION_GIVEN ("No Information Given", new byte[]       {0x00, 0x00, 0x00}),
	MULTIPLE_BIOMETRIC   ("Multiple Biometrics Used", new byte[]    {0x00, 0x00, 0x01}),
	FACIAL               ("Facial Features", new byte[]             {}),
	VOICE                ("Voice", new byte[]                       {}),
	FINGERPRINT          ("Fingerprint", new byte[]                 {}),
	IRIS                 ("Iris", new byte[]                        {}),
	RETINA               ("Retina", new byte[]                      {}),
	HAND_GEOMETRY        ("Hand Geometry", new byte[]               {}),
	SIGNATURE_DYNAMICS   ("Signature Dynamics", new byte[]          {}),
	KEYSTROKE_DYNAMICS   ("Keystrokes Dynamics", new byte[]         {}),
	LIP_MOVEMENT         ("Lip Movement", new byte[]                {}),
	THERMAL_FACE_IMAGE   ("Thermal Face Image", new byte[]          {}),
	THERMAL_HAND_IMAGE   ("Thermal Hand Image", new byte[]          {}),
	GAIT                 ("Gait", new byte[]                        {}),
	BODY_ODOR            ("Body Odor", new byte[]                   {}),
	DNA                  ("", new byte[]                            {}),
	EAR_SHAPE            ("Ear Shape", new byte[]                   {}),
	FINGER_GEOMETRY      ("Finger Geometry", new byte[]             {}),
	PALM_PRINT           ("Palm Print", new byte[]                  {}),
	VEIN_PATTERN         ("Vein Pattern", new byte[]                {}),
	FOOT_PRINT           ("Foot Print", new byte[]                   {});
	
	private String mFullDescription;
	private byte[] mCode;
	
	BiometricType(String desc, byte[] code)
	{
		mFullDescription = desc;
		mCode = code;
	}
	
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
	
	public final byte[] getCode()
	{
		return mCode;
	}
	
	public final String toString()
	{
		return mFullDescription;
	}	
}
