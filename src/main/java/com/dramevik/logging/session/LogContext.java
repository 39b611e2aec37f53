/*
 * Contract for a logging context. It returns a DeviceInfo as the session, accepts license info,
 * and exposes an attribute map that putAttributes adds to.
 */
package com.dramevik.logging.session;

import com.dramevik.logging.model.DeviceInfo;
import com.dramevik.logging.model.LicenseInfo;

import java.util.Map;

public interface LogContext {

    public DeviceInfo getSession();
    public void setLicenseInfo(LicenseInfo licenseInfo);
    public Map<String,Object> getAttributes();
    public void putAttributes(Map<String,? extends Object> attributes);

}
