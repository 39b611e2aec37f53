/*
 * Turns parsed access rules into a map from each card command to the set of credentials that
 * unlock it, with one method for files and one for security data objects. Both read each rule's
 * access-mode bits to pick commands and resolve the rule's authentication references against the
 * credential map through KeyLookup.findKeyByDigest. Commands granted by an "always" condition go
 * into a separate list. After the explicit rules, each command with no entry and not in that list
 * gets the default credential. That fill is skipped when the default id is the single byte 0xFF or
 * cannot be resolved.
 */
package access.control;

import app.asn1.model.AccessCondition;
import app.asn1.model.FileAccessAttributes;
import app.channel.secure.SecureSessionInfo;
import app.credential.AbstractCredential;
import app.credential.CredentialInfo;
import app.crypto.keys.KeyRecord;
import app.crypto.util.HexUtil;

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

public class AccessControlMapper {

    public static final Logger logger = LoggerFactory.getLogger(AccessControlMapper.class);

    /**
     * Returns an empty map on null input, or when there are no rules and no default. Otherwise it
     * builds the map in three passes: explicit rules, a debug dump, then the default fill. A
     * command stays absent when its only rule is "always", or when no rule resolves for it and no
     * default applies. Example: one rule with mode 0x80 pointing at credential A, and a session
     * key resolving to D, gives READ_BINARY -> {A} and each of the other five commands -> {D}.
     */
    public static final Map<FileAccessCommand, Set<CredentialInfo>> createFileAcrMap(SecureSessionInfo fileInfo,
            Map<String, CredentialInfo> keyList) {
        logger.debug("createFileAcrMap");

        // EnumMap keeps entries in FileAccessCommand declaration order, so the debug dump lists
        // commands in that order.
        Map<FileAccessCommand, Set<CredentialInfo>> accessMap = new EnumMap<>(FileAccessCommand.class);
        // Commands in this list never enter the map themselves; the list only stops the default
        // fill from assigning them a credential.
        List<FileAccessCommand> alwaysOpsList = new ArrayList<>();

        if (fileInfo != null) {
            CredentialInfo credential;

            // Here sessionKey is the default protecting authentication object. A
            // default protecting authentication object is one among those in
            // the security environment that protects the commands which are not
            // associated to specific authentication object
            byte[] sessionKey = fileInfo.getSessionKey();
            // True only when the session key is exactly the one byte 0xFF, which means there is no
            // default credential and the final fill is skipped.
            boolean flag = MessageDigest.isEqual(sessionKey, new byte[] { (byte) 0xFF });

            // firstly the list of Access Control Rules is checked
            // If this list is empty and sessionKey is 0xFF, we conclude that
            // DF has not an ACM
            if (fileInfo.getCertificates().isEmpty() && flag) {
                logger.warn("No Access Control Map for the file: {}", fileInfo.getChannelId());
                return new EnumMap<>(FileAccessCommand.class);
            }

            for (FileAccessAttributes reference : fileInfo.getCertificates()) {
                byte[] accessRules = reference.accessMode.value;

                // examine the first enabling command bytes
                List<FileAccessCommand> applicationCommands = new ArrayList<>();
                // Only one- or two-byte modes are decoded, and only their first byte is read: 0x80
                // gives READ_BINARY, 0x40 gives UPDATE_BINARY_AND_RESIZE and 0x10 gives
                // DELETE_FILE. Other bits and the second byte are ignored. Example: mode 0xC0
                // yields READ_BINARY and UPDATE_BINARY_AND_RESIZE. A null mode or any other length
                // yields no commands.
                if (accessRules != null && (accessRules.length == 1 || accessRules.length == 2)) {

                    // READ BINARY
                    if ((accessRules[0] & 0x80) == 0x80) {
                        applicationCommands.add(FileAccessCommand.READ_BINARY);
                    }
                    // UPDATE BINARY AND RESIZE
                    if ((accessRules[0] & 0x40) == 0x40) {
                        applicationCommands.add(FileAccessCommand.UPDATE_BINARY_AND_RESIZE);
                    }
                    if ((accessRules[0] & 0x10) == 0x10) {
                        applicationCommands.add(FileAccessCommand.DELETE_FILE);
                    }
                    
                } else {
                    applicationCommands = new ArrayList<>();
                }

                // An empty command list is only logged; the rule then has no effect.
                if (applicationCommands.isEmpty()) {
                    logger.error("No APDU Command Type has been found to be related with ACR 0x{}",
                            HexUtil.bytesToHex(reference.accessMode.value));
                }

                for (FileAccessCommand command : applicationCommands) {
                    // The three conditions are checked in this order and are exclusive, so a rule
                    // carrying an authId ignores any always or opOr part it also has.
                    if (reference.securityCondition.authId != null) {
                        credential = KeyLookup.findKeyByDigest(keyList, reference.securityCondition.authId.value);
                        if (credential != null) {
                            // put replaces any set an earlier rule stored for this command, so the
                            // last resolvable rule wins. An unresolved id leaves the earlier entry
                            // in place.
                            accessMap.put(command, new HashSet<CredentialInfo>(Arrays.asList(credential)));
                        } else {
                            logger.error("Authentication Object 0x" + HexUtil.bytesToHex(reference.securityCondition.authId.value)
                                    + " not found");
                        }
                    } else if (reference.securityCondition.always != null) {
                        // An "always" rule does not remove an entry that an earlier rule already
                        // put for this command.
                        alwaysOpsList.add(command);
                    } else if (reference.securityCondition.opOr != null) {
                        Set<CredentialInfo> keys = new HashSet<>();

                        // A null alternatives list is replaced with an empty one on the input rule
                        // itself, so the loop below then adds nothing.
                        if (reference.securityCondition.opOr.items == null) {
                            reference.securityCondition.opOr.items = new ArrayList<>();
                        }
                        for (AccessCondition option : reference.securityCondition.opOr.items) {
                            if (option.authId != null) {
                                credential = KeyLookup.findKeyByDigest(keyList, option.authId.value);
                                if (credential != null) {
                                    keys.add(credential);
                                } else {
                                    logger.error("Authentication Object 0x" + HexUtil.bytesToHex(option.authId.value)
                                            + " not found");
                                }
                            }
                        }
                        // If none of the alternatives resolves, the command stays unmapped here
                        // and can still receive the default credential below.
                        if (!keys.isEmpty()) {
                            accessMap.put(command, keys);
                        }
                    }
                }

            }

            for (Map.Entry<FileAccessCommand, Set<CredentialInfo>> entry : accessMap.entrySet()) {
                for (CredentialInfo key : entry.getValue()) {
                    logger.debug("{} => {}", entry.getKey().name(), key.getDisplayName());
                }
            }

            // With no default, only explicitly granted commands are returned.
            if (flag) {
                logger.warn("No default protecting authentication object for the file: " + fileInfo.getChannelId());
                return accessMap;
            }

            // If the session key resolves to no credential, the map is likewise returned without
            // the default fill.
            CredentialInfo defaultKey = KeyLookup.findKeyByDigest(keyList, sessionKey);
            if (defaultKey == null) {
                logger.error("Authentication Object with AuthID: 0x" + HexUtil.bytesToHex(sessionKey) + " not found");
                return accessMap;
            } else {
                logger.debug("Default Protecting Authentication Object with AuthID: 0x" + HexUtil.bytesToHex(sessionKey)
                        + " (" + defaultKey.getDisplayName() + ") found");
            }

            // Gives every command that has neither an explicit entry nor an "always" grant a set
            // holding only the default credential. TERMINATE_FILE, ACTIVATE_FILE and
            // DEACTIVATE_FILE can get entries only this way, since no mode bit maps to them.
            for (FileAccessCommand operation : FileAccessCommand.values()) {
                if (!alwaysOpsList.contains(operation)) {
                    if (!accessMap.containsKey(operation)) {
                        accessMap.put(operation, new HashSet<CredentialInfo>(Arrays.asList(defaultKey)));
                    }
                }
            }

        } else {
            logger.error("Null Input Data");
            return new EnumMap<>(FileAccessCommand.class);
        }
        return accessMap;
    }

    /**
     * Follows the same three-pass scheme as createFileAcrMap, but over SdoAccessCommand. It
     * decodes both mode bytes, and the runtime type of object decides what bits 0x40 and 0x20
     * mean. template is used without a null check. object is dereferenced only for the warning
     * given when there are no rules and no default.
     */
    public static final Map<SdoAccessCommand, Set<CredentialInfo>> createSdoAcrMap(List<FileAccessAttributes> template,
            byte[] defaultAuthId, Map<String, CredentialInfo> keyList, Object object) {

        logger.debug("createSdoAcrMap");

        Map<SdoAccessCommand, Set<CredentialInfo>> accessMap = new EnumMap<>(SdoAccessCommand.class);
        List<SdoAccessCommand> alwaysOpsList = new ArrayList<>();

        CredentialInfo auth;

        // The same single-byte 0xFF test as for files: it marks that there is no default
        // credential.
        boolean flag = MessageDigest.isEqual(defaultAuthId, new byte[] { (byte) 0xFF });

        if (template.isEmpty() && flag) {
            logger.warn("No Access Control Map for the object: " + object.getClass().getSimpleName());
            return new EnumMap<>(SdoAccessCommand.class);
        }

        for (FileAccessAttributes reference : template) {
            byte[] accessRules = reference.accessMode.value;

            // examine the first enabling command bytes
            List<SdoAccessCommand> applicationCommands = new ArrayList<>();
            // A one-byte mode is padded with a zero second byte, so none of the second-byte
            // commands can be set from it.
            if (accessRules != null && (accessRules.length == 1 || accessRules.length == 2)) {
                byte[] commandBytes;
                if (accessRules.length == 1) {
                    commandBytes = new byte[] { accessRules[0], 0 };
                } else {
                    commandBytes = new byte[] { accessRules[0], accessRules[1] };
                }

                // Example: mode 0x24 on a KeyRecord gives GENERATE_ASYMMETRIC_KEYPAIR and
                // PSO_COMPUTE_DIGITAL_SIGNATURE. The same mode on an AbstractCredential gives
                // VERIFY and PSO_COMPUTE_DIGITAL_SIGNATURE.
                if ((commandBytes[0] & 0x80) == 0x80) {
                    applicationCommands.add(SdoAccessCommand.GET_DATA);
                }
                // For an object that is neither an AbstractCredential nor a KeyRecord, bits 0x40
                // and 0x20 add no command.
                if ((commandBytes[0] & 0x40) == 0x40) {
                    if (object instanceof AbstractCredential) {
                        applicationCommands.add(SdoAccessCommand.CHANGE_REFERENCE_DATA);
                    } else if (object instanceof KeyRecord) {
                        applicationCommands.add(SdoAccessCommand.PUT_DATA);
                    }
                }
                if ((commandBytes[0] & 0x20) == 0x20) {
                    if (object instanceof AbstractCredential) {
                        applicationCommands.add(SdoAccessCommand.VERIFY);
                    } else if (object instanceof KeyRecord) {
                        applicationCommands.add(SdoAccessCommand.GENERATE_ASYMMETRIC_KEYPAIR);
                    }
                }
                // On a KeyRecord with both 0x40 and 0x10 set, PUT_DATA is listed twice and simply
                // processed twice with the same outcome.
                if ((commandBytes[0] & 0x10) == 0x10) {
                    applicationCommands.add(SdoAccessCommand.PUT_DATA);
                }

                if ((commandBytes[0] & 0x08) == 0x08) {
                    applicationCommands.add(SdoAccessCommand.RESET_RETRY_COUNTER);
                }

                if ((commandBytes[0] & 0x04) == 0x04) {
                    applicationCommands.add(SdoAccessCommand.PSO_COMPUTE_DIGITAL_SIGNATURE);
                }

                if ((commandBytes[0] & 0x02) == 0x02) {
                    applicationCommands.add(SdoAccessCommand.PSO_VERIFY);
                }

                if ((commandBytes[0] & 0x01) == 0x01) {
                    applicationCommands.add(SdoAccessCommand.PSO_DECIPHER);
                }

                // Second byte: 0x80 gives PSO_ENCIPHER, 0x40 gives INTERNAL_AUTHENTICATE and 0x20
                // gives EXTERNAL_AUTHENTICATE; its lower five bits are ignored.
                if ((commandBytes[1] & 0x80) == 0x80) {
                    applicationCommands.add(SdoAccessCommand.PSO_ENCIPHER);
                }
                if ((commandBytes[1] & 0x40) == 0x40) {
                    applicationCommands.add(SdoAccessCommand.INTERNAL_AUTHENTICATE);
                }
                if ((commandBytes[1] & 0x20) == 0x20) {
                    applicationCommands.add(SdoAccessCommand.EXTERNAL_AUTHENTICATE);

                }

            } else {
                applicationCommands = new ArrayList<>();
            }

            if (applicationCommands.isEmpty()) {
                logger.error("No APDU Command Type has been found to be related with ACR 0x{}",
                        HexUtil.bytesToHex(reference.accessMode.value));
            }

            // Condition handling matches createFileAcrMap. An authId wins over always and opOr, a
            // later resolvable rule replaces an earlier set, and an opOr with no resolvable id
            // maps nothing.
            for (SdoAccessCommand command : applicationCommands) {
                if (reference.securityCondition.authId != null) {
                    auth = KeyLookup.findKeyByDigest(keyList, reference.securityCondition.authId.value);
                    if (auth != null) {
                        accessMap.put(command, new HashSet<CredentialInfo>(Arrays.asList(auth)));
                    } else {
                        logger.error("Authentication Object 0x"
                                + HexUtil.bytesToHex(reference.securityCondition.authId.value) + " not found");
                    }
                } else if (reference.securityCondition.always != null) {
                    alwaysOpsList.add(command);
                } else if (reference.securityCondition.opOr != null) {
                    Set<CredentialInfo> keys = new HashSet<>();

                    if (reference.securityCondition.opOr.items == null) {
                        reference.securityCondition.opOr.items = new ArrayList<>();
                    }
                    for (AccessCondition option : reference.securityCondition.opOr.items) {
                        if (option.authId != null) {
                            auth = KeyLookup.findKeyByDigest(keyList, option.authId.value);

                            if (auth != null) {
                                keys.add(auth);
                            } else {
                                logger.error("Authentication Object 0x" + HexUtil.bytesToHex(option.authId.value)
                                        + " not found");
                            }
                        }
                    }
                    if (!keys.isEmpty()) {
                        accessMap.put(command, keys);
                    }
                }
            }

        }

        for (Map.Entry<SdoAccessCommand, Set<CredentialInfo>> entry : accessMap.entrySet()) {
            for (CredentialInfo key : entry.getValue()) {
                logger.debug("{} => {}", entry.getKey().name(), key.getDisplayName());
            }
        }

        // The exclusions below test explicit map entries only, so a command granted solely by
        // "always" does not trigger them.
        if (flag) {
            logger.warn("No default protecting authentication object for this object");
            return accessMap;
        } else {
            // an explicit rule for INTERNAL_AUTHENTICATE keeps the default key
            // off PSO_COMPUTE_DIGITAL_SIGNATURE
            if (accessMap.containsKey(SdoAccessCommand.INTERNAL_AUTHENTICATE)) {
                // Example: INTERNAL_AUTHENTICATE -> {A} with default credential D leaves
                // PSO_COMPUTE_DIGITAL_SIGNATURE with no entry at all.
                alwaysOpsList.add(SdoAccessCommand.PSO_COMPUTE_DIGITAL_SIGNATURE);
            }
            // an explicit rule for PSO_COMPUTE_DIGITAL_SIGNATURE keeps the
            // default key off INTERNAL_AUTHENTICATE
            if (accessMap.containsKey(SdoAccessCommand.PSO_COMPUTE_DIGITAL_SIGNATURE)) {
                alwaysOpsList.add(SdoAccessCommand.INTERNAL_AUTHENTICATE);
            }
        }

        // An unresolved default id returns the map without the fill, after the exclusions above
        // have been added to the list.
        CredentialInfo defaultKey = KeyLookup.findKeyByDigest(keyList, defaultAuthId);
        if (defaultKey == null) {
            logger.error("Authentication Object with AuthID: 0x" + HexUtil.bytesToHex(defaultAuthId) + " not found");
            return accessMap;
        } else {
            logger.debug("Default Protecting Authentication Object with AuthID: 0x"
                    + HexUtil.bytesToHex(defaultAuthId) + " (" + defaultKey.getDisplayName() + ") found");
        }

        // MUTUAL_AUTHENTICATE and MSE_RESTORE have no mode bit, so they get an entry only from
        // this fill.
        for (SdoAccessCommand operation : SdoAccessCommand.values()) {
            if (!alwaysOpsList.contains(operation)) {
                if (!accessMap.containsKey(operation)) {
                    accessMap.put(operation, new HashSet<CredentialInfo>(Arrays.asList(defaultKey)));
                }
            }
        }

        return accessMap;
    }

}
