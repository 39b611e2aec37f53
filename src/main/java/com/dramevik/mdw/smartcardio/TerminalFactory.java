package com.dramevik.mdw.smartcardio;

import com.dramevik.mdw.smartcardio.virtual.VirtualTerminalFactory;
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener;
import com.dramevik.mdw.smartcardio.callback.IVirtualCard;

import java.security.AccessController;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chooses a smart-card terminal factory from the host OS and the requested type, and falls back to
 * a NullTerminalFactory on any bad input or reflection failure, so callers never get null.
 */
public class TerminalFactory {
    private final static Logger log = LoggerFactory.getLogger(TerminalFactory.class);

    /**
     * Set to true once any getFactory call creates an adapter reflectively. It is never reset, and
     * a VirtualTerminalFactory result does not set it.
     */
    private static boolean initialized = false;

    // Check which type of OS is running
    public final static boolean windows = ((String) AccessController.doPrivileged(new OsNameAction())).toLowerCase().contains("windows");
    /**
     * Both flags come from the os.name property, read once at class load and lower-cased. A name
     * holding neither "windows" nor "mac" selects the Android adapter path.
     */
    public final static boolean mac = ((String) AccessController.doPrivileged(new OsNameAction())).toLowerCase().contains("mac");

    // factory class name
    private final static String factoryClassName = (TerminalFactory.windows || TerminalFactory.mac) ?
            "com.dramevik.mdw.smartcardio.pcscadapter.AdapterTerminalFactory" :
            "com.dramevik.mdw.smartcardio.androidadapter.AdapterTerminalFactory";


    /**
     * This method returns the default card terminal factory.
     * @return the default card terminal factory.
     */
    public static ITerminalFactory getDefault() {
        // Always returns an empty factory with no terminals. No adapter lookup happens here.
        return new NullTerminalFactory();
    }

    /**
     * This method returns the default card terminal factory type.
     * @return the default card terminal factory type.
     */
    public static String getDefaultType() {
        return new NullTerminalFactory().getType();
    }

    /**
     * This method tries to create the card terminal factory depending on the system or an empty factory.
     * @param context context depending on running system
     * @return the card terminal factory whether it is present or not.
     */
    public static ITerminalFactory getFactory(Object context) {
        // Starts with the empty factory, so a failed reflective load still returns a usable
        // object.
        ITerminalFactory factory = new NullTerminalFactory();
        // on Windows or Mac, use pcsc
        if (TerminalFactory.windows || TerminalFactory.mac) {
            try {
                // On desktop the adapter needs only the context, so null is passed through
                // unchecked. If loading fails, the log call dereferences context and would throw
                // on null.
                factory =  (ITerminalFactory) Class.forName(factoryClassName).getConstructor(Object.class).newInstance(context);
                TerminalFactory.initialized = true;
            } catch (final ReflectiveOperationException e) {
                log.error("Terminal Factory failed to instanciate class with context " + context.toString(), e);
            }
        }
        // default behaviour with mdw adapter
        else {
            if (context == null) {
                log.error("Invalid input: null context");
            } else {
                try {
                    // The Android adapter gets every TerminalType value as its allowed set, e.g.
                    // all nine, including VCARD.
                    factory = (ITerminalFactory) Class.forName(factoryClassName).getConstructor(Object.class, Set.class).newInstance(context, new HashSet<>(Arrays.asList(TerminalType.values())));
                    TerminalFactory.initialized = true;
                } catch (final ReflectiveOperationException e) {
                    log.error("Terminal Factory failed to instanciate class with context " + context.toString(), e);
                }
            }
        }
        return factory;
    }

    /**
     * This method tries to create the card terminal factory depending on the system or an empty factory.
     * @param context context depending on running system
     * @param type type of card terminal factory
     * @return the card terminal factory whether it is present or not.
     */
    public static ITerminalFactory getFactory(Object context, String type) {
        ITerminalFactory factory = new NullTerminalFactory();
        // on Windows or Mac
        if (TerminalFactory.windows || TerminalFactory.mac) {
            // On desktop only "PCSC" and "VCARD" are accepted. A null type throws
            // NullPointerException here and is not logged.
            if (!type.equals(TerminalType.PCSC.toString()) && !type.equals(TerminalType.VCARD.toString())) {
                log.error("Invalid input: wrong type");
            }
            else if (!type.equals(TerminalType.VCARD.toString())) {
                try {
                    factory = (ITerminalFactory) Class.forName(factoryClassName).getConstructor(Object.class).newInstance(context);
                    TerminalFactory.initialized = true;
                } catch (final ReflectiveOperationException e) {
                    log.error("Terminal Factory failed to instanciate class with context " + context.toString(), e);
                }
            }
            else {
                // A virtual card is returned straight away and does not mark the class
                // initialized.
                if (context instanceof IVirtualCard) {
                    return new VirtualTerminalFactory((IVirtualCard) context);
                } else {
                    log.error("Invalid input: context is not type of IVirtualCard");
                }
            }
        }
        // default behaviour with mdw adapter
        else {
            // On Android the null check comes before the type check, so a null type with a null
            // context is logged and does not throw.
            if (context == null) {
                log.error("Invalid input: null context");
            } else if (!TerminalType.isNameValid(type)) {
                log.error("Invalid input: wrong type");
            } else {
                if (type.equals(TerminalType.VCARD.toString())) {
                    if (context instanceof IVirtualCard) {
                        return new VirtualTerminalFactory((IVirtualCard) context);
                    } else {
                        log.error("Invalid input: context is not type of IVirtualCard");
                    }
                } else {
                    try {
                        // The adapter gets a one-element set holding only the requested type.
                        // fromName cannot throw here because isNameValid already passed.
                        factory = (ITerminalFactory) Class.forName(factoryClassName).getConstructor(Object.class, Set.class).newInstance(context, new HashSet<>(Arrays.asList(TerminalType.fromName(type))));
                        TerminalFactory.initialized = true;
                    } catch (final ReflectiveOperationException e) {
                        log.error("Terminal Factory failed to instanciate class with context " + context.toString(), e);
                    }
                }
            }
            // This return is equal to the final one and is kept only so the desktop branch falls
            // through.
            return factory;
        }
        return factory;
    }

    /**
     * This method tries to create the card terminal factory depending on the system or an empty factory.
     * @param context context depending on running system
     * @param type type of card terminal factory
     * @param terminal card terminal listener
     * @return the card terminal factory whether it is present or not.
     */
    public static ITerminalFactory getFactory(Object context, String type, ICardTerminalListener terminal) {
        ITerminalFactory factory = new NullTerminalFactory();
        // on Windows or Mac
        if (TerminalFactory.windows || TerminalFactory.mac) {
            if (!type.equals(TerminalType.PCSC.toString()) && !type.equals(TerminalType.VCARD.toString())) {
                log.error("Invalid input: wrong type");
            }
            else if (!type.equals(TerminalType.VCARD.toString())) {
                try {
                    // The desktop adapter needs a constructor taking (Object,
                    // ICardTerminalListener). A null listener is passed on, but the failure log
                    // would then throw on terminal.toString().
                    factory = (ITerminalFactory) Class.forName(factoryClassName).getConstructor(Object.class, ICardTerminalListener.class).newInstance(context, terminal);
                    TerminalFactory.initialized = true;
                } catch (final ReflectiveOperationException e) {
                    log.error("Terminal Factory failed to instanciate class with context " + context.toString() + " and card terminal " + terminal.toString(), e);
                }
            }
            else {
                if (context instanceof IVirtualCard) {
                    return new VirtualTerminalFactory((IVirtualCard) context);
                } else {
                    log.error("Invalid input: context is not type of IVirtualCard");
                }
            }
        }
        // default behaviour with mdw adapter
        else {
            // Android requires both context and listener to be non-null, while desktop checks
            // neither.
            if (context == null || terminal == null) {
                log.error("Invalid input: null context or listener");
            } else if (!TerminalType.isNameValid(type)) {
                log.error("Invalid input: wrong type");
            } else {
                if (type.equals(TerminalType.VCARD.toString())) {
                    if (context instanceof IVirtualCard) {
                        return new VirtualTerminalFactory((IVirtualCard) context);
                    } else {
                        log.error("Invalid input: context is not type of IVirtualCard");
                    }
                } else {
                    try {
                        // Constructor order is (Object, Set, ICardTerminalListener), and it has to
                        // match the Android adapter's signature.
                        factory = (ITerminalFactory) Class.forName(factoryClassName).getConstructor(Object.class, Set.class, ICardTerminalListener.class).newInstance(context, new HashSet<>(Arrays.asList(TerminalType.fromName(type))), terminal);
                        TerminalFactory.initialized = true;
                    } catch (final ReflectiveOperationException e) {
                        log.error("Terminal Factory failed to instanciate class with context " + context.toString() + " and card terminal " + terminal.toString(), e);
                    }
                }
            }
        }
        return factory;
    }

    /**
     * Returns true if initialization of Terminal Factory has been done
     * @return true if initialization of Terminal Factory has been done
     */
    public static boolean isInitialized() {
        // True only after some getFactory call has created an adapter reflectively.
        return initialized;
    }

}
