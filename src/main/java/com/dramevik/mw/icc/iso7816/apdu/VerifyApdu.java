/*
 * Builds an ISO 7816 VERIFY command (INS 20) whose data field is the optional verificationData.
 * Constructors that take data pass it to CommandApdu.checkCommandData before storing it. Those
 * without data leave the field null, which getNc reports as no data.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class VerifyApdu extends ReferenceDataApdu
{
	public final static int INS = 0x20;
	/**
	 * Read on each call by getCommandData and getNc, so the reported length always matches the
	 * array currently held.
	 */
	public byte[] verificationData;
	
	public VerifyApdu () {
		super (Cls.CLS_00, INS);
	}

	public VerifyApdu (Cls cls, ReferenceDataQualifier rdq) {
		super (cls, INS, rdq);
	}

	public VerifyApdu (Cls cls, ReferenceDataQualifier rdq, byte[] verificationData) {
		super (cls, INS, rdq);
		CommandApdu.checkCommandData (verificationData);
		this.verificationData = verificationData;
	}

	public VerifyApdu (Cls cls, byte[] verificationData) {
		super (cls, INS);
		CommandApdu.checkCommandData (verificationData);
		this.verificationData = verificationData;
	}

	public VerifyApdu (ReferenceDataQualifier rdq) {
		super (Cls.CLS_00, INS, rdq);
	}

	public VerifyApdu (ReferenceDataQualifier rdq, byte[] verificationData) {
		super (Cls.CLS_00, INS, rdq);
		CommandApdu.checkCommandData (verificationData);
		this.verificationData = verificationData;
	}

	public VerifyApdu (byte[] verificationData) {
		super (Cls.CLS_00, INS);
		CommandApdu.checkCommandData (verificationData);
		this.verificationData = verificationData;
	}

	@Override
	public byte[] getCommandData () {
		return verificationData;
	}

	@Override
	public Integer getNc ()
	{
		// A four-byte array gives Nc 4. A null array gives null rather than 0, so the logging
		// layer prints no CDATA section for it.
		return (verificationData != null ? new Integer (verificationData.length) : null);
	}
}
