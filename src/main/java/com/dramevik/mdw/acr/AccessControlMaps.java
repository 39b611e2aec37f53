/*
 * Builds, for a file or a security data object, a map from each command type to the credentials
 * that guard it, using ASN.1 access rule sets and a credential map searched by digest. Each rule's
 * access-mode bytes are turned into command types by FileCommandType or
 * SdoCommandType.fromAcrBytes. Its security condition then gives one credential or an OR set of
 * credentials, or excludes the command from the default. Unless the default protecting object is
 * the single byte 0xFF, every command still unmapped and not excluded then gets the default
 * credential. Unresolved auth ids are logged and skipped, never thrown.
 */
package com.dramevik.mdw.acr;

import com.dramevik.mdw.asn1.AccessRuleSet;
import com.dramevik.mdw.asn1.AuthExpression;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.data.security.SecurityObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers only; the private constructor keeps it from being instantiated.
 */
public class AccessControlMaps {

    private static final Logger logger = LoggerFactory.getLogger(AccessControlMaps.class);

    private AccessControlMaps() {

    }

    /**
     * Returns an empty map when either input is null, or when there are no rules and the default
     * is open. A later rule for the same command replaces an earlier one, because each entry is
     * written with put.
     */
    public static final Map<FileCommandType, Set<Credential>> buildFileAcrMap(final SecurityObject so, final Map<String, Credential> pinMap) {

        logger.debug("createFileAcrMap");

        final Map<FileCommandType, Set<Credential>> acl = new EnumMap<>(FileCommandType.class);
        // Commands whose condition has getAlways set. They are only kept out of the default fill;
        // an entry an earlier rule put in acl for them stays.
        final List<FileCommandType> neverCommands = new ArrayList<>();

        if (so == null || pinMap == null) {
            logger.error("Null Input Data");
            return new EnumMap<>(FileCommandType.class);
        }

        final byte[] defaultProtectingAuthObject = so.getBytes();
        // Compares contents, not references: {0xFF} gives true, while {0xFF, 0x00} or {0x01} gives
        // false and leads to a default credential lookup below.
        final boolean defaultOpenAccess = MessageDigest.isEqual(defaultProtectingAuthObject, new byte[]{(byte) 0xFF});

        // With no rules but a real default object the method goes on, and the fill at the end
        // gives every command the default credential.
        if (so.getAccessRules().isEmpty() && defaultOpenAccess) {
            logger.warn("No Access Control Map for the file: {}", so.getName());
            return new EnumMap<>(FileCommandType.class);
        }

        List<FileCommandType> apduCommands;
        Credential credential;
        for (AccessRuleSet ars : so.getAccessRules()) {

            apduCommands = FileCommandType.fromAcrBytes(ars.getAccessMode().value);

            // An empty list is only logged; the loop below then does nothing for this rule.
            if (apduCommands.isEmpty()) {
                logger.error("No APDU Command Type has been found to be related with ACR 0x{}", HexUtils.bytesToHex(ars.getAccessMode().value));

            }

            for (FileCommandType act : apduCommands) {
                // check wether security condition refers to one Secret Code or to a Logical expression
                if (ars.getSecurityCondition().getAuthId() != null) {
                    // The auth id is resolved by digest; a hit replaces any earlier entry with a
                    // one-element set, and a miss leaves the command unmapped so the default fill
                    // may still cover it.
                    credential = CredentialLookup.findByDigest(pinMap, ars.getSecurityCondition().getAuthId().value);
                    if (credential != null) {
                    	acl.put(act, new HashSet<Credential>(Arrays.asList(credential)));

                    } else {
                        logger.error("Authentication Object " + "0x" + HexUtils.bytesToHex(ars.getSecurityCondition().getAuthId().value) + " not found");
                    }

                } else if (ars.getSecurityCondition().getAlways() != null) {

                    // No credential is stored; listing the command here stops the default fill
                    // from giving it one.
                    neverCommands.add(act);

                } else if (ars.getSecurityCondition().getOpOr() != null) {

                    // Operands without an auth id are skipped; only resolved credentials are
                    // collected into the OR set.
                    final Set<Credential> credentials = new HashSet<>();

                    for (final AuthExpression auth : ars.getSecurityCondition().getOpOr().getOperands()) {
                        if (auth.getAuthId() != null) {
                            // look for the credential
                            credential = CredentialLookup.findByDigest(pinMap, auth.getAuthId().value);
                            if (credential == null) {
                                logger.error("Authentication Object " + "0x" + HexUtils.bytesToHex(auth.getAuthId().value) + " not found");
                            } else {
                                credentials.add(credential);
                            }
                        }
                    }

                    // If no operand resolved, the command gets no entry here and stays open to the
                    // default fill.
                    if (!credentials.isEmpty()) {
                        acl.put(act, credentials);
                    }
                }
            }
        }

        // Debug dump only; it does not change the map.
        for (Map.Entry<FileCommandType, Set<Credential>> entry : acl.entrySet()) {
            for (Credential cred2 : entry.getValue()) {
                logger.debug(entry.getKey().name() + " => " + cred2.getDescription());
            }
        }

        // With an open default the map is returned as built, so commands with no matching rule
        // have no entry at all.
        if (defaultOpenAccess) {
            logger.warn("No default protecting authentication object for the file: " + so.getName());
            return acl;
        } else {
            // look for the Default Protecting Authentication Object
            final Credential defaultCred = CredentialLookup.findByDigest(pinMap, defaultProtectingAuthObject);

            // An unknown default object means no fill: only the commands set by rules are
            // returned.
            if (defaultCred == null) {
                // protecting authentication Object not found
                logger.error("Authentication Object with AuthID: " + "0x" + HexUtils.bytesToHex(defaultProtectingAuthObject) + " not found");
                return acl;

            } else {
                logger.debug("Default Protecting Authentication Object with AuthID: " + "0x" + HexUtils.bytesToHex(defaultProtectingAuthObject)
                        + " (" + defaultCred.getDescription() + ") found");
            }

            // Example: rules map only READ_BINARY and exclude nothing, so the five other constants
            // each get a one-element set holding the default credential.
            for (final FileCommandType command : FileCommandType.values()) {
                if (!neverCommands.contains(command) && !acl.containsKey(command)) {
                    acl.put(command, new HashSet<Credential>(Arrays.asList(defaultCred)));
                }
            }
        }

        return acl;
    }

    /**
     * Same flow as buildFileAcrMap, but the rules and default bytes are passed in directly, and
     * sdo decides how some access-mode bits are read (see SdoCommandType.fromAcrBytes).
     */
    public static final Map<SdoCommandType, Set<Credential>> buildSdoAcrMap(final List<AccessRuleSet> ruleSetList, final byte[] defaultProtectingAuthObject,
                                                                            final Map<String, Credential> credentials, final Object sdo) {

        logger.debug("createSdoAcrMap");

        final EnumMap<SdoCommandType, Set<Credential>> acl = new EnumMap<>(SdoCommandType.class);
        final List<SdoCommandType> neverCommands = new ArrayList<>();

        // Same single-byte 0xFF test as in buildFileAcrMap; true skips the default lookup and
        // fill.
        final boolean defaultAuthAlways = MessageDigest.isEqual(defaultProtectingAuthObject, new byte[]{(byte) 0xFF});

        if (ruleSetList.isEmpty() && defaultAuthAlways) {
            logger.warn("No Access Control Map for the object: " + sdo.getClass().getSimpleName());
            return new EnumMap<>(SdoCommandType.class);
        }

        List<SdoCommandType> apduCommandList;
        Credential credential;
        for (AccessRuleSet ars : ruleSetList) {

            // Passing sdo lets bits 0x40 and 0x20 mean different commands for credentials and for
            // key records.
            apduCommandList = SdoCommandType.fromAcrBytes(ars.getAccessMode().value, sdo);

            if (apduCommandList.isEmpty()) {
                logger.error("No APDU Command Type has been found to be related with ACR 0x{}", HexUtils.bytesToHex(ars.getAccessMode().value));
            }

            for (SdoCommandType act : apduCommandList) {

                // check wether security condition refers to one Secret Code or to a Logical expression
                if (ars.getSecurityCondition().getAuthId() != null) {

                    
                    // A hit replaces any earlier entry for this command; a miss is logged and
                    // leaves the command for the default fill.
                    credential = CredentialLookup.findByDigest(credentials, ars.getSecurityCondition().getAuthId().value);
                    if (credential != null) {
                    	acl.put(act, new HashSet<Credential>(Arrays.asList(credential)));
                    }
                    else {
                        logger.error("Authentication Object " + "0x" + HexUtils.bytesToHex(ars.getSecurityCondition().getAuthId().value) + " not found");
                    }

                } else if (ars.getSecurityCondition().getAlways() != null) {

                    // Excluded from the default fill only, not removed from acl.
                    neverCommands.add(act);

                } else if (ars.getSecurityCondition().getOpOr() != null) {

                    // Collects every operand that resolves; if none do, no entry is written.
                    final Set<Credential> credentialList = new HashSet<>();

                    for (final AuthExpression authExp : ars.getSecurityCondition().getOpOr().getOperands()) {
                        if (authExp.getAuthId() != null) {
                            // look for the credential
                            credential = CredentialLookup.findByDigest(credentials, authExp.getAuthId().value);
                            if (credential == null) {
                                // protecting authentication Object not found
                                logger.error("Authentication Object " + "0x" + HexUtils.bytesToHex(authExp.getAuthId().value) + " not found");
                            } else {
                                credentialList.add(credential);
                            }
                        }
                    }

                    if (!credentialList.isEmpty()) {
                        acl.put(act, credentialList);
                    }
                }
            }
        }

        for (Map.Entry<SdoCommandType, Set<Credential>> entry : acl.entrySet()) {
            for (Credential cred2 : entry.getValue()) {
                logger.debug(entry.getKey().name() + " => " + cred2.getDescription());
            }
        }

        if (defaultAuthAlways) {
            logger.warn("No default protecting authentication object for this object");
            return acl;
        } else {

            // Must run after the rule loop, because it reads acl. A rule for either signing
            // command keeps the default from being given to the other; if neither has a rule, both
            // get the default.
            if (acl.containsKey(SdoCommandType.INTERNAL_AUTHENTICATE)) {
                neverCommands.add(SdoCommandType.PSO_COMPUTE_DIGITAL_SIGNATURE);
            }
            if (acl.containsKey(SdoCommandType.PSO_COMPUTE_DIGITAL_SIGNATURE)) {
                neverCommands.add(SdoCommandType.INTERNAL_AUTHENTICATE);
            }

            // look for the Default Protecting Authentication Object
            credential = CredentialLookup.findByDigest(credentials, defaultProtectingAuthObject);

            // Without the default credential, only the commands set by rules are returned.
            if (credential == null) {
                logger.error("Authentication Object with AuthID: " + "0x" + HexUtils.bytesToHex(defaultProtectingAuthObject) + " not found");
                return acl;
            } else {
                logger.debug("Default Protecting Authentication Object with AuthID: "
                        + "0x" + HexUtils.bytesToHex(defaultProtectingAuthObject)
                        + " (" + credential.getDescription() + ") found");
            }

            // Fills each command that is neither excluded nor mapped; each one gets its own
            // one-element set.
            for (final SdoCommandType command : SdoCommandType.values()) {
                if (!neverCommands.contains(command) && !acl.containsKey(command)) {
                    acl.put(command, new HashSet<Credential>(Arrays.asList(credential)));
                }
            }
        }

        return acl;
    }

}
