/*
 * Builds GET DATA commands (instruction 0xCA) for a tag. The tag and its type go to
 * EvenInsDataObjectHandlingApdu, with TagType.ANY and CLS_00 as defaults. Constructors without an
 * Ne request NE_ALL. Those with an Ne check it with checkNe before storing it.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class GetDataApdu extends EvenInsDataObjectHandlingApdu {
  public GetDataApdu(int tag) {
    super(Cls.CLS_00, INS, TagType.ANY, tag);
    ne = CommandApdu.NE_ALL;
  }

  public GetDataApdu(Cls cls, int tag) {
    super(cls, INS, TagType.ANY, tag);
    ne = CommandApdu.NE_ALL;
  }

  public GetDataApdu(TagType tagType, int tag) {
    super(Cls.CLS_00, INS, tagType, tag);
    ne = CommandApdu.NE_ALL;
  }

  public GetDataApdu(TagType tagType, int tag, int ne) {
    super(Cls.CLS_00, INS, tagType, tag);

    checkNe(ne);
    this.ne = ne;
  }

  public GetDataApdu(Cls cls, TagType tagType, int tag) {
    super(cls, INS, tagType, tag);
    ne = CommandApdu.NE_ALL;
  }

  public GetDataApdu(Cls cls, int tag, int ne) {
    super(cls, INS, TagType.ANY, tag);

    checkNe(ne);
    this.ne = ne;
  }

  public GetDataApdu(Cls cls, TagType tagType, int tag, int ne) {
    super(cls, INS, tagType, tag);

    checkNe(ne);
    this.ne = ne;
  }

  public GetDataApdu(int tag, int ne) {
    super(Cls.CLS_00, INS, TagType.ANY, tag);

    checkNe(ne);
    this.ne = ne;
  }

  @Override
  public Integer getNe() {
    return ne;
  }

  public int ne;

  static public final int INS = 0xCA;
}
