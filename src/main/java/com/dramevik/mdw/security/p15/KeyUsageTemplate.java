/*
 * Builds a fixed six-byte MSE data object from a cipher mechanism's id and a usage byte; the bytes
 * are filled once in the constructor and returned by toBytes.
 */
package com.dramevik.mdw.security.p15;

import com.dramevik.mdw.fcp.security.CipherMechanism;
import com.dramevik.mdw.fcp.security.MseDataObject;

/**
 * Key usage template 2.
 */
public class KeyUsageTemplate implements MseDataObject {

  private byte[] bytes;

  /**
   * For a mechanism id of 0x12 and a usage of 0x40, the bytes are 80 01 12 83 01 40.
   */
  public KeyUsageTemplate(final CipherMechanism algo, final byte usage) {
    // Two single-byte TLVs: tag 0x80 holds the mechanism id and tag 0x83 the usage byte.
    this.bytes = new byte[6];
    this.bytes[0] = (byte) 0x80;
    this.bytes[1] = (byte) 0x01;
    this.bytes[2] = algo.id;
    this.bytes[3] = (byte) 0x83;
    this.bytes[4] = (byte) 0x01;
    this.bytes[5] = usage;
  }

  @Override
  public byte[] toBytes() {
    // Returns the internal array; changes by the caller alter later output.
    return this.bytes;
  }
}
