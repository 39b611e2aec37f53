package com.dramevik.mw.icc.iso7816.type.fcp.secattr;

import com.dramevik.mw.icc.util.Constraints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Access rule in compact format: an access mode byte followed by one
 * security condition byte for each bit set in the access mode.
 * This abstraction with two components is not really an ASN.1 definition,
 * that is, although it is externally represented as a sequence of
 * values, it is not represented as a DataElement, since it is
 * made by two objects of different types.
 */
public class CompactAccessRule {
    /**
     * Both fields are public and can be replaced, so the count invariant holds only as the
     * constructors leave it.
     */
    public AccessModeByte accessMode;
    public List<SecurityConditionByte> securityConditionList;

    /**
     * The default rule has no access bits and no conditions, so allows() always returns false for
     * it.
     */
    public CompactAccessRule() {
        accessMode = AccessModeByte.NO_ACCESS;
        securityConditionList = new ArrayList<>();
    }

    public CompactAccessRule(int accessValue, List<SecurityConditionByte> securityConditions) {
        accessMode = new AccessModeByte(accessValue);
        // Invariant: one condition byte for each access-mode bit from b1 to b7; for example access
        // mode 0x03 needs exactly two.
        if (accessMode.bitCount() != securityConditions.size()) {
            throw new RuntimeException();
        }
        securityConditionList = new ArrayList<>();
        // Copies into a new list, so later changes to the caller's list do not alter the rule.
        securityConditionList.addAll(securityConditions);
    }

    public CompactAccessRule(int accessValue, int... securityConditionValues) {
        accessMode = new AccessModeByte(accessValue);
        if (accessMode.bitCount() != securityConditionValues.length) {
            throw new RuntimeException();
        }
        securityConditionList = new ArrayList<>();
        for (int v : securityConditionValues) {
            securityConditionList.add(new SecurityConditionByte(v));
        }
    }

    public CompactAccessRule(int accessValue, SecurityConditionByte... securityConditions) {
        accessMode = new AccessModeByte(accessValue);
        if (accessMode.bitCount() != securityConditions.length) {
            throw new RuntimeException();
        }
        securityConditionList = new ArrayList<>();
        securityConditionList.addAll(Arrays.asList(securityConditions));
    }

    public CompactAccessRule(AccessModeByte accessMode, SecurityConditionByte... securityConditions) {
        // Keeps the given access-mode object itself rather than copying it.
        this.accessMode = accessMode;
        if (accessMode.bitCount() != securityConditions.length) {
            throw new RuntimeException();
        }
        securityConditionList = new ArrayList<>();
        securityConditionList.addAll(Arrays.asList(securityConditions));
    }

    public CompactAccessRule(byte array[], int start, int length) {
        // The first byte is the access mode, and its bit count fixes how many condition bytes
        // follow.
        accessMode = new AccessModeByte(array[start]);
        // The total length is 1 plus the bit count; for example access mode 0x05 requires length
        // 3.
        Constraints.checkEquals(length, accessMode.bitCount() + 1, "length");
        securityConditionList = new ArrayList<>();
        for (int i = start + 1; i < start + length; ++i) {
            securityConditionList.add(new SecurityConditionByte(array[i]));
        }
    }

    /**
     * Checks if a given state allows the specified operation.
     * @param state Security state.
     * @param operation The operation to check.
     * @return True value if the rule allows the operation in the state.
     */
    public boolean allows(int state, int operation) {
        // The condition bytes follow the access mode bits from b7 down to b1, so the operation's
        // byte comes after one byte for each higher bit set. An operation that is not a single ISO
        // bit is refused.
        if (accessMode.hasOperationBit(operation)) {
            int index = AccessModeByte.countBits(accessMode.getValue() & 0x7F & ~((operation << 1) - 1));
            return securityConditionList.get(index).match(state);
        }
        return false;
    }

    public int getBerValue(byte[] data, int offset) {
        // Encodes in the same order the parser reads: the access-mode byte, then the condition
        // bytes.
        data[offset++] = (byte)accessMode.getValue();
        Iterator<SecurityConditionByte> iterator = securityConditionList.iterator();
        while (iterator.hasNext()) {
            data[offset++] = (byte)iterator.next().getValue();
        }
        return offset;
    }

    public int getBerValueLength() {
        // One access-mode byte plus one byte per condition.
        return securityConditionList.size() + 1;
    }
}
