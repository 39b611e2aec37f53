/*
 * Holds every part of a command in plain public fields, so a command can be built from raw header
 * values, or copied from another CommandApdu, and then edited. Constructors and the CLS, INS, P1
 * and P2 setters pass the header to checkHeader; a setter checks its new value together with the
 * three current ones. Nc, Ne and the command data are stored without checks. setNc and
 * setCommandData are independent, so the caller keeps the length and the body in step.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class RawApdu extends CommandApdu
{
  public Cls cls;
  public int ins;
  public int p1;
  public int p2;
  /**
   * Null means no command data. Otherwise it is the body length that the constructors set.
   */
  public Integer nc;
  public Integer ne;
  public byte[] commandData;
  
  public RawApdu(int cls, int ins, int p1, int p2)
  {
    CommandApdu.checkHeader(cls, ins, p1, p2);
    this.cls = new Cls(cls);
    this.ins = ins;
    this.p1 = p1;
    this.p2 = p2;
  }

  public RawApdu(int cls, int ins, int p1, int p2, Integer ne)
  {
    CommandApdu.checkHeader(cls, ins, p1, p2);
    this.cls = new Cls(cls);
    this.ins = ins;
    this.p1 = p1;
    this.p2 = p2;
    this.ne = ne;
  }

  public RawApdu(int cls, int ins, int p1, int p2, byte[] cdata)
  {
    CommandApdu.checkHeader(cls, ins, p1, p2);
    this.cls = new Cls(cls);
    this.ins = ins;
    this.p1 = p1;
    this.p2 = p2;
    // A null cdata leaves both nc and commandData null, so there is no body. An empty array gives
    // nc 0 and an empty body.
    if (cdata != null)
    {
      nc = cdata.length;
      commandData = cdata.clone();
    }
  }

  public RawApdu(int cls, int ins, int p1, int p2, byte[] cdata,
      int offset, int length)
  {
    CommandApdu.checkHeader(cls, ins, p1, p2);
    this.cls = new Cls(cls);
    this.ins = ins;
    this.p1 = p1;
    this.p2 = p2;
    // nc comes from length, not from cdata. For example, offset 2 and length 3 on an 8-byte array
    // copy bytes 2 to 4 and set nc to 3.
    nc = length;
    commandData = new byte[length];
    System.arraycopy(cdata, offset, commandData, 0, length);
  }
  
  public RawApdu(int cls, int ins, int p1, int p2, byte[] cdata,
      int offset, int length, Integer ne)
  {
    CommandApdu.checkHeader(cls, ins, p1, p2);
    this.cls = new Cls(cls);
    this.ins = ins;
    this.p1 = p1;
    this.p2 = p2;
    nc = length;
    commandData = new byte[length];
    System.arraycopy(cdata, offset, commandData, 0, length);
    this.ne = ne;
  }
  
  public RawApdu(int cls, int ins, int p1, int p2, byte[] cdata, Integer ne)
  {
    CommandApdu.checkHeader(cls, ins, p1, p2);
    this.cls = new Cls(cls);
    this.ins = ins;
    this.p1 = p1;
    this.p2 = p2;
    if (cdata != null)
    {
      nc = cdata.length;
      commandData = cdata.clone();
    }
    this.ne = ne;
  }
  
  /**
   * Copies the header and both lengths from any CommandApdu without calling checkHeader.
   */
  public RawApdu(CommandApdu src) {
      this.cls = src.getCls();
      this.ins = src.getIns();
      this.p1 = src.getP1();
      this.p2 = src.getP2();
      // Command data is fetched only when the source reports a non-null Nc. The returned array is
      // stored without cloning it.
      if ((this.nc = src.getNc()) != null) {
          this.commandData = src.getCommandData();
      }
      this.ne = src.getNe();
  }

  @Override
  public Cls getCls()
  {
    return cls;
  }

  @Override
  public byte[] getCommandData()
  {
    return commandData;
  }

  @Override
  public int getIns()
  {
    return ins;
  }

  @Override
  public Integer getNc()
  {
    return nc;
  }
  
  @Override
  public Integer getNe()
  {
    return ne;
  }
  
  @Override
  public int getP1()
  {
    return p1;
  }
  
  @Override
  public int getP2()
  {
    return p2;
  }
  
  public void setCls(int cls)
  {
    // checkHeader runs before the assignment, so if it throws, the old CLS is kept.
    checkHeader(cls, ins, p1, p2);
    this.cls = new Cls(cls);
  }

  public void setCommandData(byte[] commandData)
  {
    // The array is stored as given and nc is not updated, so call setNc as well when the length
    // changes.
    this.commandData = commandData;
  }

  public void setIns(int ins)
  {
    checkHeader(cls.getValue(), ins, p1, p2);
    this.ins = ins;
  }

  public void setNc(Integer nc)
  {
    this.nc = nc;
  }

  public void setNe(Integer ne)
  {
    this.ne = ne;
  }

  public void setP1(int p1)
  {
    checkHeader(cls.getValue(), ins, p1, p2);
    this.p1 = p1;
  }

  public void setP2(int p2)
  {
    checkHeader(cls.getValue(), ins, p1, p2);
    this.p2 = p2;
  }
}
