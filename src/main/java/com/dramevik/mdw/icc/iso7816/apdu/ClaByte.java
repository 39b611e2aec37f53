/*
 * Builds and compares class bytes. The value is either given directly as an integer from 0 to 255,
 * or composed by OR-ing a protocol-kind prefix, the secure-messaging bits of an SmMode and the
 * bits of a logical channel. Equality and hash code both rest on that integer alone, so instances
 * built in different ways compare equal when their bits match.
 */
package com.dramevik.mdw.icc.iso7816.apdu;

public final class ClaByte {
	
	public final static ClaByte DEFAULT = new ClaByte();

	static {
		new ClaByte(ProtocolKind.ISO, SmMode.SM_PRO);
		new ClaByte(ProtocolKind.ISO, SmMode.SM_ISO1);
		new ClaByte(ProtocolKind.ISO, SmMode.SM_ISO2);
		new ClaByte(ProtocolKind.CC, SmMode.NO_SM);
		new ClaByte(ProtocolKind.PRO1, SmMode.NO_SM);
		new ClaByte(ProtocolKind.PRO1, SmMode.SM_PRO);
		new ClaByte(ProtocolKind.PRO1, SmMode.SM_ISO1);
		new ClaByte(ProtocolKind.PRO1, SmMode.SM_ISO2);
		new ClaByte(ProtocolKind.PRO2, SmMode.NO_SM);
		new ClaByte(ProtocolKind.PRO2, SmMode.SM_PRO);
		new ClaByte(ProtocolKind.PRO2, SmMode.SM_ISO1);
		new ClaByte(ProtocolKind.PRO2, SmMode.SM_ISO2);
		new ClaByte(Channel.CH1);
		new ClaByte(Channel.CH2);
		new ClaByte(Channel.CH3);
		new ClaByte(ProtocolKind.CC, SmMode.NO_SM, Channel.CH1);
	}
	
	private int value;
	
	public ClaByte() {
		this(ProtocolKind.ISO, SmMode.NO_SM, Channel.BASIC);
	}
	
	public ClaByte(int value) {
		// Out-of-range values raise a plain RuntimeException rather than ApduException.
		if ((value < 0) || (value > 255)) { 
			throw new RuntimeException("invalid");
		}
		this.value = value;
	}
	
	private ClaByte(int kind, SmMode sm) {
		this(kind, sm, Channel.BASIC);
	}
	
	/**
	 * Only ISO, CC, PRO1, PRO2 and PRO3 are accepted; RFU, PRO4, PRO5 and PTS fall to the default
	 * branch and throw an Error. For example CC with SM_ISO1 gives 8 | 16 = 24, and PRO2 with
	 * SM_PRO gives 4 | 144 = 148, before the channel bits are OR-ed in.
	 */
	private ClaByte(int kind, SmMode sm, Channel channel) {
		int bits;
		switch (kind) {
		case ProtocolKind.ISO: // No command chaining
			bits = sm.bits;
			break;
		case ProtocolKind.CC: // Command chaining
			bits = sm.bits | 16;
			break;
		case ProtocolKind.PRO1:
			bits = sm.bits | 128;
			break;
		case ProtocolKind.PRO2:
			bits = sm.bits | 144;
			break;
		case ProtocolKind.PRO3:
			bits = sm.bits | 160;
			break;
		default:
			throw new Error("wrong constructor");
		}
		this.value = bits | channel.bits;
	}
	
	/**
	 * Basic ISO class byte without secure messaging on the given logical channel.
	 * 
	 * @param channel
	 */
	private ClaByte(Channel channel) {
		this(ProtocolKind.ISO, SmMode.NO_SM, channel);
	}
	
	public final int getValue() {
		return this.value;
	}
	
	@Override
	public final boolean equals(Object other) {
		// The instanceof test already fails for null, and only the stored integer is compared.
		return (other != null)
				&& (other instanceof ClaByte)
				&& (this.value == ((ClaByte) other).value);
	}

	@Override
	public final int hashCode() {
		return this.value;
	}
}
