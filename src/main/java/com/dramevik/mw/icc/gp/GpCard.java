/*
 * Drives a GlobalPlatform-style card through a stack of four layers: the reader card passed to the
 * super constructor, a byte logger, the given ScpManager and a second byte logger. The layers are
 * pushed in a fixed order, so one logger sits on each side of the manager and the getters can find
 * each layer by its index. openSecureChannel selects the card manager AID and runs INITIALIZE
 * UPDATE and EXTERNAL AUTHENTICATE through the manager. Deleting and loading a package first open
 * a channel at level NONE, while addInstance runs in whatever session is current. Checked commands
 * go through processAndCheckStatus, which turns any status other than 9000 into an exception.
 */
package com.dramevik.mw.icc.gp;

import com.dramevik.mw.icc.gp.apdu.DeleteApdu;
import com.dramevik.mw.icc.gp.apdu.GpExternalAuthenticateApdu;
import com.dramevik.mw.icc.gp.apdu.InitializeUpdateApdu;
import com.dramevik.mw.icc.gp.apdu.InitializeUpdateResponseApdu;
import com.dramevik.mw.icc.gp.apdu.InstallForInstallApdu;
import com.dramevik.mw.icc.gp.apdu.InstallForLoadApdu;
import com.dramevik.mw.icc.gp.apdu.LoadApdu;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;
import com.dramevik.mw.icc.iso7816.apdu.SelectApdu;
import com.dramevik.mw.icc.iso7816.stack.ByteLoggingLayer;
import com.dramevik.mw.icc.iso7816.stack.LayeredStack;
import com.dramevik.mw.icc.iso7816.stack.base.SioCard;
import com.dramevik.mw.icc.iso7816.type.Aid;
import com.dramevik.mw.icc.util.ByteArrays;

public abstract class GpCard extends LayeredStack {
    // Positions of the layers in the stack
    public static final int BOTTOM = 0;
    /**
     * These are indexes into layerList and match the push order in the constructors: 0 is the
     * SioCard given to super, 1 the first logger, 2 the SCP manager and 3 the second logger. The
     * getters below use the literal indexes, so reordering the pushes would break their casts.
     */
    public static final int LOG_SECURED = 1;
    public static final int LOG_UNSECURED = 3;
    public static final int SCP_MGR = 2;

    /**
     * The push order fixes the layer indexes: a logger, then scpManager, then a logger, on top of
     * the reader card.
     */
    public GpCard(ScpManager scpManager) {
        super(new SioCard(null));
        this.push(new ByteLoggingLayer());
        this.push(scpManager);
        this.push(new ByteLoggingLayer());
    }

    /**
     * Builds the same stack as the other constructor, but on the reader named readerName.
     */
    public GpCard(String readerName, ScpManager scpManager) {
        super(new SioCard(readerName, null));
        this.push(new ByteLoggingLayer());
        this.push(scpManager);
        this.push(new ByteLoggingLayer());
    }

    /**
     * Sends INSTALL [for install] without opening a channel, so it runs in the current session,
     * such as the one loadPackage leaves open.
     */
    public void addInstance(CapFile capFile, Aid instanceAid) {
        this.processAndCheckStatus(new InstallForInstallApdu(capFile.getPackageAid(), capFile.getAppletAid(), instanceAid, true));
    }

    /**
     * A null ap is replaced by a default ApplicationPrivileges before the same INSTALL command is
     * built.
     */
    public void addInstance(CapFile capFile, Aid instanceAid, ApplicationPrivileges ap) {
        if (ap == null) {
            ap = new ApplicationPrivileges();
        }

        this.processAndCheckStatus(new InstallForInstallApdu(capFile.getPackageAid(), capFile.getAppletAid(), instanceAid, ap, true));
    }

    /**
     * Each delete opens a fresh channel at level NONE, which selects the card manager, before
     * DELETE is sent.
     */
    public void deleteInstance(Aid aid) {
        this.openSecureChannel(SecurityLevel.NONE);
        this.processAndCheckStatus(new DeleteApdu(aid));
    }

    public void deletePackageAndInstances(Aid aid) {
        this.openSecureChannel(SecurityLevel.NONE);
        this.processAndCheckStatus(new DeleteApdu(aid, true));
    }

    public Aid getCmAid() {
        return new Aid(this.getCmAidBytes());
    }

    /**
     * These fixed bytes are used both for the SELECT in openSecureChannel and as the second AID of
     * INSTALL [for load]; getCmAid wraps them.
     */
    public byte[] getCmAidBytes() {
        return ByteArrays.fromHexString("a000000003000000");
    }

    public ScpManager getScpManager() {
        // Cast by position: index 2 holds the ScpManager pushed by the constructor.
        return (ScpManager)this.layerList.get(2);
    }

    public ByteLoggingLayer getSecuredApduLogger() {
        return (ByteLoggingLayer)this.layerList.get(1);
    }

    public ByteLoggingLayer getUnsecuredApduLogger() {
        return (ByteLoggingLayer)this.layerList.get(3);
    }

    /**
     * Opens a channel at level NONE, deletes any old package, sends INSTALL [for load] and then
     * every LOAD block in sequence order. Nothing here closes the channel, so addInstance can
     * follow directly.
     */
    public void loadPackage(CapFile capFile) {
        this.openSecureChannel(SecurityLevel.NONE);
        // Remove any previous version of the package; the status is ignored
        this.process(new DeleteApdu(capFile.getPackageAid(), true));
        // From here on the status is checked, so a failed INSTALL or LOAD throws and the remaining
        // blocks are not sent.
        this.processAndCheckStatus(new InstallForLoadApdu(capFile.getPackageAid(), this.getCmAid()));
        for (LoadApdu loadApdu : capFile.getLoadList()) {
            this.processAndCheckStatus(loadApdu);
        }
    }

    /**
     * The steps must run in this order. The host challenge has to exist before INITIALIZE UPDATE,
     * and setupSecureChannel needs the card challenge and cryptogram from that response before the
     * host cryptogram for EXTERNAL AUTHENTICATE can be read.
     */
    public void openSecureChannel(int keyVersion, int keyIndex, SecurityLevel securityLevel) {
        // If the SELECT fails, it throws before any key set is chosen.
        this.processAndCheckStatus(new SelectApdu(this.getCmAidBytes()));
        ScpManager scpMgr = this.getScpManager();
        scpMgr.selectKeySet(keyVersion, keyIndex);
        InitializeUpdateApdu initUpdate = new InitializeUpdateApdu(keyVersion, keyIndex, scpMgr.getHostChallenge());
        InitializeUpdateResponseApdu initUpdateResponse = new InitializeUpdateResponseApdu(this.processAndCheckStatus(initUpdate));
        scpMgr.checkKeyInfo(initUpdateResponse.getCardScp(), initUpdateResponse.getCardKvn());
        scpMgr.submitDiversificationData(initUpdateResponse.getDiversificationData());
        scpMgr.setupSecureChannel(initUpdateResponse.getCardChallenge(), initUpdateResponse.getCardCryptogram(), securityLevel);
        // The level sent is read back from the manager after setup, not taken directly from the
        // securityLevel argument.
        this.processAndCheckStatus(new GpExternalAuthenticateApdu(scpMgr.getSecurityLevel(), scpMgr.getHostCryptogram()));
    }

    /**
     * These overloads pass 0 as the key version, and the next one also passes 0 as the key index.
     */
    public void openSecureChannel(int keyIndex, SecurityLevel securityLevel) {
        this.openSecureChannel(0, keyIndex, securityLevel);
    }

    public void openSecureChannel(SecurityLevel securityLevel) {
        this.openSecureChannel(0, 0, securityLevel);
    }

    /**
     * Returns the response only for status 9000. Any other word throws; for example, 6A82 gives a
     * RuntimeException with the message "SW: 6a82".
     */
    public ResponseApdu processAndCheckStatus(CommandApdu commandApdu) {
        ResponseApdu responseApdu = this.process(commandApdu);
        int sw = responseApdu.getSw();
        // 0x9000: success
        if (sw == 36864) {
            return responseApdu;
        } else {
            throw new RuntimeException(String.format("SW: %04x", sw));
        }
    }
}
