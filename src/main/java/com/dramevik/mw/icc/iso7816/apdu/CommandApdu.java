/*
 * Builds the bytes of an ISO 7816 command APDU. Subclasses supply the header values, optional
 * command data and an optional expected length by overriding getters. getBytes sizes the array
 * with getBodyLength and then fills it with getHeader followed by getBody. Both length methods
 * consult requiresExtendedLength, so Lc and Le switch to the extended form together. The static
 * check helpers throw ApduException carrying the parameter name.
 */
package com.dramevik.mw.icc.iso7816.apdu;

public abstract class CommandApdu {
    public static final int MAX_SHORT_NC = 255;
    public static final int MAX_EXTENDED_NC = 65535;
    public static final int NO_LE = -1;
    public static final int MAX_SHORT_NE = 256;
    public static final int MAX_EXTENDED_NE = 65536;

    /**
     * Short form encodes 0 as the single Le byte 00, which is the same byte as MAX_SHORT_NE.
     */
    public static final Integer NE_ALL = 0;

    public static void checkCommandData(byte[] cdata){
        if(cdata == null)
            throw new ApduException("cdata");
    }

    public static void checkDataLength(byte[] cdata, int minLength,
                                       int maxLength, String param){
        if(cdata == null || cdata.length < minLength || cdata.length > maxLength)
            throw new ApduException(param);
    }

    public static void checkDataLength(byte[] cdata, int expectLength,
                                       String param){
        if(cdata == null || cdata.length != expectLength)
            throw new ApduException(param);
    }

    public static void checkHeader(int cls, int ins, int p1, int p2){
        if(cls < 0x00 || cls > 0xff)
            throw new ApduException("cls");
        if(ins < 0x00 || ins > 0xff)
            throw new ApduException("ins");
        if(p1 < 0x00 || p1 > 0xff)
            throw new ApduException("p1");
        if(p2 < 0x00 || p2 > 0xff)
            throw new ApduException("p2");
    }

    public static void checkRange(int value, int minInclusive,
                                  int maxInclusive, String param){
        if(value < minInclusive || value > maxInclusive)
            throw new ApduException(param);
    }

    public static int getMaxNc(boolean extendedCapabilities){
        if(extendedCapabilities)
            return MAX_EXTENDED_NC;

        return MAX_SHORT_NC;
    }

    /**
     * This overload and checkNe(int) default to the extended limits, so nc up to 65535 and ne up
     * to 65536 pass.
     */
    public void checkNc(int nc){
        this.checkNc(true, nc);
    }

    public void checkNc(boolean extendedCapabilities, int nc){
        if(nc < 0x0000 || nc > getMaxNc(extendedCapabilities))
            throw new ApduException("nc");
    }

    public void checkNe(int ne){
        this.checkNe(true, ne);
    }

    public void checkNe(boolean extendedCapabilities, int ne){
        if(ne < 0x0000 || ne > getMaxNe(extendedCapabilities))
            throw new ApduException("ne");
    }

    /**
     * Writes Lc, the command data and Le starting at offset, and returns the offset just past the
     * last byte written. buf must have getBodyLength bytes free. In extended form without data, Le
     * takes a leading 00 (e.g. Ne 1000 gives 00 03 E8). With data, the 00 sent before Lc serves
     * both fields, so Le is just two bytes.
     */
    public int getBody(byte[] buf, int offset){
        final Integer nc = getNc();
        final Integer ne = getNe();
        final boolean extended = requiresExtendedLength();

        if(nc != null){
            // Short form: a one-byte Lc. When either length needs the extended form, both take it:
            // Lc is 0x00 followed by two bytes, e.g. 300 gives 00 01 2C.
            if(!extended){
                buf[offset++] = (byte) (int) (nc);
            } else {
                buf[offset++] = (byte) 0;
                buf[offset++] = (byte) (nc >> 8);
                buf[offset++] = (byte) (nc & 0xff);
            }

            System.arraycopy(getCommandData(), 0, buf,
                    offset, nc);

            offset += nc;
        }

        if(ne != null){
            if(!extended){
                // Ne 256 does not fit in one byte, so it is written as 00.
                buf[offset++] = (byte) (ne == MAX_SHORT_NE ? 0 : ne);
            } else {
                if(nc == null){
                    buf[offset++] = (byte) 0;
                }

                // Ne 65536 becomes 00 00 here because the casts keep only the low bytes.
                buf[offset++] = (byte) (ne >> 8);
                buf[offset++] = (byte) (ne & 0xff);
            }
        }

        return offset;
    }

    /**
     * Counts the same bytes getBody writes. Nc 300 with Ne 256 is extended: 3 + 300 + 2 = 305. Nc
     * 5 with Ne 0 is short: 1 + 5 + 1 = 7.
     */
    public int getBodyLength(){
        int len = 0;
        final Integer nc = getNc();
        final boolean extended = requiresExtendedLength();

        if(nc != null){
            len += !extended ? (1 + nc) : (3 + nc);
        }

        final Integer ne = getNe();

        if(ne != null){
            if(extended){
                len += 2;

                // The early return skips the extra byte below, which only a data-less extended Le
                // needs.
                if(nc != null){
                    return len;
                }
            }

            len++;
        }

        return len;
    }

    public byte[] getBytes(){
        byte[] apdu = new byte[4 + getBodyLength()];

        // getHeader returns offset 4, which is where getBody starts.
        getBody(apdu, getHeader(apdu, 0));
        return apdu;
    }

    public LogicalChannel getChan(){
        return getCls().getChan();
    }

    public Cls getCls(){
        return Cls.CLS_00;
    }

    /**
     * getBody calls this whenever getNc is non-null, so any subclass that reports Nc must override
     * it.
     */
    public byte[] getCommandData(){
        throw new ApduException();
    }

    public int getHeader(byte[] buf, int offset){
        buf[offset++] = (byte) (getCls().getValue());
        buf[offset++] = (byte) getIns();
        buf[offset++] = (byte) getP1();
        buf[offset++] = (byte) getP2();
        return offset;
    }

    public byte[] getHeader(){
        final byte[] buf = new byte[4];

        this.getHeader(buf, 0);
        return buf;
    }

    public abstract int getIns();

    public int getMaxNe(boolean extendedCapabilities){
        if(extendedCapabilities)
            return MAX_EXTENDED_NE;

        return MAX_SHORT_NE;
    }

    /**
     * Null means no Lc and no data field. A null from getNe likewise means no Le.
     */
    public Integer getNc(){
        return null;
    }

    public Integer getNe(){
        return null;
    }

    public int getP1(){
        return 0x00;
    }

    public int getP2(){
        return 0x00;
    }

    public SmIndication getSmInd(){
        return getCls().getSmInd();
    }

    /**
     * True when Nc exceeds 255 or Ne exceeds 256. Ne 257 alone, for example, forces both fields
     * into the extended form.
     */
    public boolean requiresExtendedLength(){
        final Integer nc = getNc();
        final Integer ne = getNe();

        return (nc != null && (nc > MAX_SHORT_NC)) ||
               (ne != null && (ne > MAX_SHORT_NE));
    }
}
