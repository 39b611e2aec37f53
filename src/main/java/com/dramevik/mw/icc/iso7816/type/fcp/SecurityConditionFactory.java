/*
 * Builds security condition data objects. The always and never conditions come from two shared
 * static instances. and, or and not wrap the given elements in a new combinator template on each
 * call, and scb wraps a single byte value.
 */
package com.dramevik.mw.icc.iso7816.type.fcp;

import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.AndTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.NotTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.OrTemplate;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.SecurityConditionAlways;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.SecurityConditionByte;
import com.dramevik.mw.icc.iso7816.type.fcp.secattr.SecurityConditionNever;

/**
 * A factory for generating security conditions.
 */
public class SecurityConditionFactory {
    /**
     * always() and never() hand out these same objects, so repeated calls return identical
     * instances.
     */
    public static final SecurityConditionAlways ALWAYS = new SecurityConditionAlways();
    public static final SecurityConditionNever NEVER = new SecurityConditionNever();

    public SecurityConditionFactory() {
    }

    public SecurityConditionAlways always() {
        return ALWAYS;
    }

    public AndTemplate and(DataElement... rightoperands) {
        return new AndTemplate(rightoperands);
    }

    public SecurityConditionNever never() {
        return NEVER;
    }

    public NotTemplate not(DataElement... operand) {
        return new NotTemplate(operand);
    }

    public OrTemplate or(DataElement... rightoperands) {
        return new OrTemplate(rightoperands);
    }

    /**
     * The int constructor keeps only the low eight bits, so scb(0x1FF) yields 0xFF, the same value
     * as SecurityConditionByte.NEVER.
     */
    public SecurityConditionByte scb(int value) {
        return new SecurityConditionByte(value);
    }
}
