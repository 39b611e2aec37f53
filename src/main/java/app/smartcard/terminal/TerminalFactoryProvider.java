package app.smartcard.terminal;

import java.lang.reflect.Constructor;
import java.security.AccessController;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import card.event.CardListener;
import card.event.CardSession;
import app.card.sync.SynchronizedTerminalSource;

/**
 * The purpose of this class is to provide TerminalFactory object.
 * The adapter class is loaded by reflection; its name depends on the
 * operating system.
 *
 */
public class TerminalFactoryProvider {

	
	public static final Logger LOGGER = LoggerFactory.getLogger(TerminalFactoryProvider.class);

	
	public final static boolean IS_WINDOWS;
	public final static boolean IS_MAC;

	
	public final static String ADAPTER_CLASS_NAME;

	static {
		// The OS is read once, when the class loads, and decides the flags and adapter name for
		// the life of the JVM.
		String osName = (String) AccessController.doPrivileged(new OsNameAction());
		// The match is a case-insensitive substring, so any name containing "windows" or "mac"
		// counts.
		IS_WINDOWS = osName.toLowerCase().contains("windows");
		IS_MAC = osName.toLowerCase().contains("mac");
		ADAPTER_CLASS_NAME = IS_WINDOWS || IS_MAC ?
										"com.dramevik.mw.smartcardio.pcscadapter.AdapterTerminalFactory" :
										"com.dramevik.mw.smartcardio.androidadapter.AdapterTerminalFactory";
	}

	
	/**
	 * Method that instantiates the terminal factory corresponding to the
	 * given data. 
	 * 	@param p_context the context handed to the adapter; on Windows and Mac
	 * it may be null
	 *  
     * 	@param p_terminalType the data that have to be provided to create the
	 * adapted terminal from a specified Terminal String Type: cf. {@link TerminalType}
     * 	@param p_cardListener is a reference to a CardListener 
     * @return {@link TerminalFactory}
     */
    public static TerminalFactory getTerminalFactory(Object p_context,
					  String p_terminalType,
					  CardListener p_cardListener){
    
    	// Every failure path returns this empty factory instead of null or throwing.
    	TerminalFactory terminalFactory = new EmptyTerminalFactory();
    	// Outside Windows and Mac, both context and listener are required.
    	if ((!IS_WINDOWS && !IS_MAC)
    			&& ( (p_context == null) || (p_cardListener == null)) )
    	{
	 		LOGGER.error("Invalid input: null context or listener");
	 		return terminalFactory;
    	}   	
    	
    	// Windows and Mac accept only PCSC and VCARD; a null type throws NullPointerException in
    	// isKnownType.
    	if ( (!TerminalType.isKnownType(p_terminalType)) || 
    		( (IS_WINDOWS || IS_MAC) && (!p_terminalType.equals(TerminalType.PCSC.toString()) && !p_terminalType.equals(TerminalType.VCARD.toString())  )) )
    	{
	 		LOGGER.error("Invalid input: wrong type");
	 		return terminalFactory;

    	}

    	// VCARD needs no reflection and works on every OS, but the context must be a CardSession.
    	if (p_terminalType.equals(TerminalType.VCARD.toString())){
    		if (p_context instanceof CardSession)
    			return new SynchronizedTerminalSource((CardSession)p_context);
    		else{
    			LOGGER.error("Invalid input: context is not type of IVirtualCard");
    			return terminalFactory;
    		}
    			
    	}
    	
    	try {
    		if (IS_WINDOWS || IS_MAC){
    			Class<?>[] types = {Object.class, CardListener.class};
    			Class<?> classToInstantiate = Class.forName(ADAPTER_CLASS_NAME);
    			Constructor<?> constructor = classToInstantiate.getConstructor(types);
    			Object [] args = {p_context, p_cardListener};

    			terminalFactory = (TerminalFactory) constructor.newInstance(args);
    			
    		}
    		else{
    			// The non-desktop adapter constructor also takes the set of terminal types, here
    			// holding a single type.
    			Class<?>[] types = {Object.class, Set.class, CardListener.class};
    			Class<?> classToInstantiate = Class.forName(ADAPTER_CLASS_NAME);
    			Constructor<?> constructor = classToInstantiate.getConstructor(types);
    			HashSet<TerminalType> terminalTypes = new HashSet<TerminalType>(Arrays.asList(TerminalType.fromName(p_terminalType)));
    			Object [] args = {p_context, terminalTypes, p_cardListener};

    			terminalFactory = (TerminalFactory) constructor.newInstance(args);
    		}
		} 
		catch (ReflectiveOperationException e) {
 			// On Windows or Mac a null context or listener makes this log call throw
 			// NullPointerException.
 			LOGGER.error("Terminal Factory failed to instanciate class with context "+p_context.toString() +" and card terminal "+p_cardListener.toString(),e);
		}
        return terminalFactory;
    }
}
