/*
 * Builds the command with INS 82 from P1, a reference data qualifier handled by SecurityApdu,
 * optional data and an optional Ne. It also converts a generic CommandApdu into this type. Data
 * arrays are copied when non-null, and ne is kept as given. Constructors without an ne argument
 * leave it null, so no Le is sent.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public class ExternalAuthenticateApdu extends SecurityApdu {
    public static final int INS = 0x82;

    /**
     * Returns the argument itself if it is already this type. Returns null if INS differs or P2
     * has bit 0x40 set, so only P2 values in 0x00..0x3F or 0x80..0xBF get through.
     */
    public static ExternalAuthenticateApdu fromApdu(CommandApdu apdu){
        if(apdu instanceof ExternalAuthenticateApdu)
            return (ExternalAuthenticateApdu) apdu;

        if(apdu.getIns() != INS)
            return null;
        if((apdu.getP2() & 64) != 0)
            return null;

        final Cls cls = apdu.getCls();
        final int p1 = apdu.getP1();
        final int p2 = apdu.getP2();
        // Bit 0x80 of P2 becomes the qualifier flag and the low seven bits become its value. For
        // example, P2 0x83 gives (true, 3) and P2 0x05 gives (false, 5).
        final ReferenceDataQualifier refDataQual = (p2 > 127)
                                                     ? new ReferenceDataQualifier(
                true, 0x7f & p2)
                                                     : new ReferenceDataQualifier(
                false, p2);
        final Integer nc = apdu.getNc();
        final Integer ne = apdu.getNe();

        // With data, P1, the command data and Ne carry over. Without data, the chosen constructor
        // takes no P1, so P1 is whatever SecurityApdu sets for that form.
        return (nc != null)
                 ? new ExternalAuthenticateApdu(cls, p1, refDataQual, apdu.
                        getCommandData(), ne)
                 : new ExternalAuthenticateApdu(cls, refDataQual, ne);
    }

    public byte[] data;
    /**
     * Null means no Le byte is written. A value of 0 is encoded as Le 00 in short form.
     */
    public Integer ne;

    public ExternalAuthenticateApdu(){
        super(Cls.CLS_00, INS);
    }

    public ExternalAuthenticateApdu(int p1, ReferenceDataQualifier refDataQual,
                                    byte[] data){
        super(Cls.CLS_00, INS, p1, refDataQual);

        if(data != null)
            this.data = data.clone();
    }

    public ExternalAuthenticateApdu(int p1, ReferenceDataQualifier refDataQual,
                                    byte[] data, Integer ne){
        super(Cls.CLS_00, INS, p1, refDataQual);

        if(data != null)
            this.data = data.clone();

        this.ne = ne;
    }

    public ExternalAuthenticateApdu(Cls cls, int p1,
                                    ReferenceDataQualifier refDataQual,
                                    byte[] data){
        super(cls, INS, p1, refDataQual);

        if(data != null)
            this.data = data.clone();
    }

    public ExternalAuthenticateApdu(Cls cls, int p1,
                                    ReferenceDataQualifier refDataQual,
                                    byte[] data, Integer ne){
        super(cls, INS, p1, refDataQual);

        if(data != null)
            this.data = data.clone();

        this.ne = ne;
    }

    public ExternalAuthenticateApdu(Cls cls,
                                    ReferenceDataQualifier refDataQual){
        super(cls, INS, refDataQual);
    }

    public ExternalAuthenticateApdu(Cls cls,
                                    ReferenceDataQualifier refDataQual,
                                    Integer ne){
        super(cls, INS, refDataQual);
        this.ne = ne;
    }

    public ExternalAuthenticateApdu(Cls cls, byte[] data){
        super(cls, INS);

        if(data != null)
            this.data = data.clone();
    }

    public ExternalAuthenticateApdu(ReferenceDataQualifier refDataQual){
        super(Cls.CLS_00, INS, refDataQual);
    }

    public ExternalAuthenticateApdu(ReferenceDataQualifier refDataQual,
                                    byte[] data){
        super(Cls.CLS_00, INS, refDataQual);

        if(data != null)
            this.data = data.clone();
    }

    public ExternalAuthenticateApdu(byte[] data){
        super(Cls.CLS_00, INS);

        if(data != null)
            this.data = data.clone();
    }

    @Override
    public byte[] getCommandData(){
        // Returns the internal array itself, not a copy.
        return this.data;
    }

    @Override
    public Integer getNc(){
        // Returns null when there is no data, so getBody writes no Lc.
        return (this.data != null) ? this.data.length : null;
    }

    @Override
    public Integer getNe(){
        return this.ne;
    }
}
