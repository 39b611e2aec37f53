/*
 * Checks and holds AES CMAC state. The static verify method makes a new CmacUtil from the given
 * key on each call and compares its result with the expected MAC. An instance keeps one CmacUtil
 * for a session MAC key, together with a zeroed buffer that is one cipher block long.
 */
package app.crypto.util;

import com.dramevik.mw.icc.util.CmacUtil;
import com.dramevik.mw.icc.util.LdsConstants;

import java.security.MessageDigest;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmacHelper {
    public static final Logger LOG = LoggerFactory.getLogger(CmacHelper.class);

    public CmacUtil cmac;
    public byte[] macBuffer;

    public static boolean verify(byte[] key, byte[] data, byte[] mac) {
        // A null input gives false, not an exception. The log line flags each of the three inputs
        // as true or false to show which one was null.
        if(key == null || data == null || mac == null) {
            LOG.error("Error with inputs  - Key:" + (Boolean.toString(key == null)) + " - Message:" + (Boolean.toString(data == null)) + " - ExpectedMac:" + (Boolean.toString(mac == null)));
            return false;
        }
        CmacUtil cmacUtil = new CmacUtil(key, LdsConstants.KeyType.AES);
        byte[] cmacValue = cmacUtil.sign(data, false);
        // MessageDigest.isEqual compares in constant time, and mac lengths must match exactly.
        return MessageDigest.isEqual(cmacValue, mac);
    }

    public CmacHelper(byte[] sessionMacKey) {
        cmac = new CmacUtil(sessionMacKey, LdsConstants.KeyType.AES);
        macBuffer = new byte[cmac.getSessionBlocksize()];
        Arrays.fill(macBuffer, (byte) 0);
    }
}
