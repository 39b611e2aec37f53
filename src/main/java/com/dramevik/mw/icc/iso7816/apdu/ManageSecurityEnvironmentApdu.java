/*
 * Builds MANAGE SECURITY ENVIRONMENT commands (instruction 0x22) in two forms. Store, restore and
 * erase carry a security environment id in P2 and no CRT. The set form carries a CRT whose tag
 * becomes P2 and whose value becomes the data, with P1 set to OP_SET ORed with usage bits.
 * fromApdu picks the form from P1 and rebuilds the command. The getters read op, crt and seid
 * according to the form.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mw.icc.iso7816.type.sm.ControlReferenceTemplate;
import com.dramevik.mw.icc.iso7816.type.sm.CrtTag;

public class ManageSecurityEnvironmentApdu extends ClsInsApdu {
  static public final int OP_SET = 0x01;

  static public final int OP_RESTORE = 0xF3;
  static public final int OP_STORE = 0xF2;
  static public final int OP_ERASE = 0xF4;

  // the masks select all bits outside the permitted usage bits
  static public final int AT_EXTAUTH = 0x80;
  static public final int AT_INTAUTH = 0x40;
  static public final int AT_MASK = ~0xC0;

  static public final int CCT_VERIFY = 0x80;
  static public final int CCT_COMPUTE = 0x40;
  static public final int CCT_SMRESP = 0x20;
  static public final int CCT_SMCMD = 0x10;
  static public final int CCT_MASK = ~0xF0;

  static public final int CT_ENCIPHER = 0x80;
  static public final int CT_DECIPHER = 0x40;
  static public final int CT_SMRESP = 0x20;
  static public final int CT_SMCMD = 0x10;
  static public final int CT_MASK = ~0xF0;

  static public final int DST_VERIFY = 0x80;
  static public final int DST_COMPUTE = 0x40;
  static public final int DST_SMRESP = 0x20;
  static public final int DST_SMCMD = 0x10;
  static public final int DST_MASK = ~0xF0;

  static public final int KAT_AGREEMENT = 0x80;
  static public final int KAT_AGREEMENT2 = 0x40;
  static public final int KAT_MASK = ~0xC0;

  static public final int HT_MASK = ~0xF0;

  /**
   * Accepts only store, restore and erase, and throws on any other op. Set operations must use the
   * CRT constructor.
   */
  public ManageSecurityEnvironmentApdu(int op, int seid) {
    super(Cls.CLS_00, INS);

    switch (op) {
      case OP_STORE:
      case OP_RESTORE:
      case OP_ERASE:
        break;

      default:
        throw new RuntimeException("operation");
    }

    this.op = op;
    this.seid = seid;
  }

  public ManageSecurityEnvironmentApdu(int op, ControlReferenceTemplate crt) {
    super(Cls.CLS_00, INS);

    // Checks the usage bits against the CRT tag. AT and KAT allow only 0x80 and 0x40, while HT,
    // CCT, DST and CT allow only the upper nibble. For example, DST with 0x41 throws because 0x41
    // & ~0xF0 is 1, but DST with 0x40 passes. A tag not listed here is not checked.
    if ((crt.getTag().equals(CrtTag.AT)
          && (op & ~(AT_EXTAUTH | AT_INTAUTH)) != 0) ||
        (crt.getTag().equals(CrtTag.KAT)
          && (op & ~(KAT_AGREEMENT | KAT_AGREEMENT2)) != 0) ||
        (crt.getTag().equals(CrtTag.HT)
          && (op & HT_MASK) != 0) ||
        (crt.getTag().equals(CrtTag.CCT)
          && (op & CCT_MASK) != 0) ||
        (crt.getTag().equals(CrtTag.DST)
          && (op & DST_MASK) != 0) ||
        (crt.getTag().equals(CrtTag.CT)
          && (op & CT_MASK) != 0))
      throw new RuntimeException("usage");

    // Puts OP_SET in the low bits, so DST_COMPUTE gives P1 0x41.
    this.op = OP_SET | op;
    this.crt = crt;
  }

  public static ManageSecurityEnvironmentApdu fromApdu(
      CommandApdu apdu)
  {
    if ((apdu instanceof ManageSecurityEnvironmentApdu))
      return (ManageSecurityEnvironmentApdu) apdu;
    if (apdu.getIns() != INS)
      return null;

    int op = apdu.getP1();
    ManageSecurityEnvironmentApdu mseApdu;
    int p2 = apdu.getP2();
    // Any P1 other than the three fixed operations is read as a set. OP_SET is cleared before the
    // usage check, so P1 0x81 is checked as 0x80, and the rebuilt command has OP_SET in P1.
    if (op != OP_STORE && op != OP_RESTORE && op != OP_ERASE) {
      ControlReferenceTemplate crt = ControlReferenceTemplate
          .fromTagAndData(p2, apdu.getCommandData());
      mseApdu = new ManageSecurityEnvironmentApdu(op & ~OP_SET, crt);
    } else
      mseApdu = new ManageSecurityEnvironmentApdu(op, p2);

    return mseApdu;
  }

  @Override
  public byte[] getCommandData() {
    // Returns only the CRT's value bytes, because its tag travels in P2.
    return crt.getBerValue();
  }

  public ControlReferenceTemplate getCrt() {
    return crt;
  }

  @Override
  public Integer getNc() {
    ImplicitConstructedSequence crt = this.crt;
    // Null in the store, restore and erase forms, which have no CRT, so those commands carry no
    // data.
    return crt != null ? crt.getBerValueLength() : null;
  }

  @Override
  public int getP1() {
    return op;
  }

  @Override
  public int getP2() {
    DataElement crt = this.crt;
    // In the set form P2 is the CRT tag. Otherwise it is the security environment id cast to byte.
    if (crt != null)
      return crt.getTag().getValue();

    return (byte) seid;
  }

  public int getSeid() {
    // Set commands report 0 because their constructor never assigns seid.
    if (isSetOperation()) {
      return 0;
    }
    return seid;
  }

  public int getUsageBits() {
    // Returns the upper nibble only when the low nibble is OP_SET. For example, 0x81 gives 0x80,
    // and OP_STORE 0xF2 has low nibble 2, so it gives 0.
    if ((op & 0x0F) == OP_SET) {
      return op & 0xF0;
    }
    return 0;
  }

  public boolean isRestoreOperation() {
    return op == OP_RESTORE;
  }

  public boolean isSetOperation() {
    // Testing only the low nibble separates set values such as 0x41 from the 0xF2 to 0xF4
    // operations, whose high nibble is F.
    return (op & 0x0F) == OP_SET;
  }

  public int op;
  public ControlReferenceTemplate crt;
  public int seid;

  static public final int INS = 0x22;
}
