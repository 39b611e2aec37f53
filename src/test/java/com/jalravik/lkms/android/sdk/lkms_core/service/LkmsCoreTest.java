/*
 * Robolectric tests of the licence core against a local licence server that refuses every
 * activation, and against a port where nothing listens. The first test checks that the V3 and the
 * byte-array licence requests both reach the server and fail as refusals, and that no licence is
 * stored afterwards. The second checks that a connection failure surfaces as an LkmsException of
 * another kind, and that validation then finds no licence.
 */
package com.jalravik.lkms.android.sdk.lkms_core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;


import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException;
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsInvalidLicenseException;
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsNoLicenseAvailableException;
import com.jalravik.lkms.android.sdk.lkms_core.network.NetworkSettings;
import com.jalravik.lkms.standin.LicenseServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class LkmsCoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void licenceServerRefusesAndNoLicenceIsKept() throws Exception {
        LkmsCore.init(context);
        try (LicenseServerStandIn server = new LicenseServerStandIn()) {
            try {
                LkmsCore.createLicenseV3(context, new NetworkSettings(), server.url(), "api-key", "profile");
                fail("the licence server granted a licence");
            } catch (LkmsInvalidLicenseException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("ACTIVATION_REFUSED"));
            }
            try {
                LkmsCore.createLicense(context, new NetworkSettings(), server.url(), new byte[] {1, 2, 3});
                fail("the licence server granted a licence");
            } catch (LkmsInvalidLicenseException expected) {
            }
            // Both requests are counted, so a refusal decided without contacting the server would
            // fail here.
            assertEquals(2, server.requests());
        }
        try {
            LkmsCore.getLicense(context);
            fail("a refused licence was kept");
        } catch (LkmsNoLicenseAvailableException expected) {
        }
    }

    @Test
    public void unreachableServerIsAnLkmsErrorAndNoFeatureValidates() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port, and closing the socket at once leaves
        // nothing listening on it, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try {
            LkmsCore.createLicenseV3(context, new NetworkSettings(), "http://127.0.0.1:" + port, "k", "p");
            fail("no server, yet a licence");
        } catch (LkmsInvalidLicenseException e) {
            fail("an unreachable server is not a refusal");
        } catch (LkmsException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("unreachable"));
        }
        try {
            // validateLicense must throw rather than return, and even a false result still reaches
            // fail.
            assertFalse(LkmsCore.validateLicense(context, "any", "document"));
            fail("validated without a licence");
        } catch (LkmsNoLicenseAvailableException expected) {
        }
    }
}
