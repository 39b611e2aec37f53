/*
 * Names the supported reader kinds, each with a readable description, and converts a constant's
 * name back to the constant.
 */
package com.dramevik.mdw.smartcardio;

public enum TerminalType {
	
	ACS("ACS Contact Reader"),
	COPPERNIC("Coppernic RFID Reader"),
	FEITIAN("Feitian BT Contact Reader"),
	IDSCREEN("ID Screen Tablet Contact/SAM Reader"),
	OMAPI("Open Mobile API seek-for-android implementation"),
	NFC("NFC Card Reader"),
	MICROSD("Micro SD AP-97 & AP-99 access with proprietary api"),
	PCSC("PC/SC standard smartcardio"),
	VCARD("Card Emulator");

	public final String description;

	// Constructor
	private TerminalType(String description) {
		this.description = description;
	}
	
	public static TerminalType fromName(String typeName) {
		for (TerminalType type : values()) {
			// Matching is exact and case-sensitive, so "PCSC" returns PCSC while "pcsc" throws,
			// and a null name throws NullPointerException.
			if (typeName.equals(type.toString())) {
				return type;
			}
		}
		throw new IllegalArgumentException("Not a valid terminal type : " + typeName);
	}
	
	/**
	 * Same scan as fromName, but it answers false instead of throwing.
	 */
	public static boolean isNameValid(String typeName){
		for (TerminalType type : values()) {
			if (typeName.equals(type.toString())) {
				return true;	
			}
		}
		return false;
	}
}
