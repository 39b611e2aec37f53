/*
 * Wraps an FCP template as the data field of a command with INS E0, and rebuilds such a command
 * from a generic CommandApdu.
 */
package com.dramevik.mw.icc.iso7816.apdu;

import com.dramevik.mw.icc.iso7816.type.FcpTemplate;

public class CreateFileApdu extends ClsInsApdu {
    public static final int INS = 0xe0;

    /**
     * Returns the argument itself if it is already this type, and null if INS differs. Otherwise
     * it builds a template over the command data from offset 2, leaving out the first two bytes.
     */
    public static CreateFileApdu fromApdu(CommandApdu apdu){
        if(apdu instanceof CreateFileApdu)
            return (CreateFileApdu) apdu;

        if(apdu.getIns() != INS)
            return null;

        return new CreateFileApdu(apdu.getCls(), new FcpTemplate(
                apdu.getCommandData(), 2, apdu.getCommandData().length - 2));
    }

    public FcpTemplate fcp;

    public CreateFileApdu(Cls cls, FcpTemplate fcp){
        super(cls, INS);
        this.fcp = fcp;
    }

    public CreateFileApdu(FcpTemplate fcp){
        super(Cls.CLS_00, INS);
        this.fcp = fcp;
    }

    @Override
    public byte[] getCommandData(){
        final byte[] data = new byte[this.fcp.getBerElementLength()];

        this.fcp.getBerElement(data, 0);
        return data;
    }

    public FcpTemplate getFcp(){
        return this.fcp;
    }

    @Override
    public Integer getNc(){
        return this.fcp.getBerElementLength();
    }
}
