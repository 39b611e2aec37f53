/*
 * Enumerates the supported card terminal kinds, grouped as contact, contactless and default
 * readers, each with a display description. It maps a caller's type string back to its constant,
 * or tests whether the string names one.
 */
package app.smartcard.terminal;

/**
 * The constant names are the strings callers pass as terminal types; renaming one breaks lookups
 * through fromName and isKnownType.
 */
public enum TerminalType {

	//--------------------------------- Contact ------------------------------
    
    ACS("ACS Contact Reader"),
    
    COPPERNIC("Coppernic RFID Reader"),
    
    FEITIAN("Feitian BT Contact Reader"),
    
    IDSCREEN("ID Screen Tablet Contact/SAM Reader"),
     
    OMAPI("Open Mobile API seek-for-android implementation"),
 
    //--------------------------------- Contactless --------------------------
    
	NFC("NFC Card Reader"),
	
	MICROSD("Micro SD AP-97 & AP-99 access with proprietary api"),

	//--------------------------------- Defaults -----------------------------
	
	PCSC("PC/SC standard smartcardio"), //Windows and Mac OS
	
	VCARD("Card Emulator");  //Defaults for all OS Family (Android, Windows and Mac)

	/**
	 * The description is for display only and plays no part in matching.
	 */
	TerminalType(String description){
		this.description = description;
	}
	
	/**
	 * Set once per constant by the constructor. toString is not overridden, so it returns the
	 * constant name, never this description.
	 */
	public final String description;
	
	/**
	 * Return the terminal type from a String. 
	 * 
	 * @param p_terminalName the data that have to be given.
	 * @return the associated {@link TerminalType}. 
	 * @throws IllegalArgumentException when the string do not correspond to a legal TerminalType.
	 */
	static public TerminalType fromName(String p_terminalName)
	{
		// values() returns a new array on each call, and the search is a linear scan of the nine
		// constants.
		for (TerminalType type : TerminalType.values()) {
		    // Matching uses the constant name from toString, exact and case-sensitive, not the
		    // description; a null name throws NullPointerException.
		    if (p_terminalName.equals(type.toString()))
		        return type;
		}
		// An unknown name reaches this throw, for example nfc in lower case or a description text.
		throw new IllegalArgumentException("Not a valid terminal type : " + p_terminalName);	
	}
	
	/**
	 * Check if the String p_terminalName correspond to a legal or supported {@link TerminalType}. 
	 * 
	 * @param p_terminalName the data that have to be given.
	 * @return true if the string corresponds to a legal TerminalType, false otherwise.
	 */
	static public boolean isKnownType(String p_terminalName)
	{
		// Uses the same rule as fromName, so fromName cannot throw for a name that passes this
		// check.
		for (TerminalType type : TerminalType.values()) {
		    // A null name throws NullPointerException here as well, rather than returning false.
		    if (p_terminalName.equals(type.toString()))
		        return true;
		}
		// Reached only when no constant name equals the string.
		return false;	
	}
}
