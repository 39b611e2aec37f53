/*
 * Contract for named security objects that expose raw bytes and their access rule sets.
 */
package com.dramevik.mdw.data.security;

import com.dramevik.mdw.asn1.AccessRuleSet;

import java.util.List;

public interface SecurityObject {

    String getName();

    byte[] getBytes();

    List<AccessRuleSet> getAccessRules();

}
