package com.dramevik.mw.icc.iso7816.apdu;

/**
 * Class byte (CLA) of a command APDU in ISO 7816-4 standard.
 * 
 */
public class Cls {
    /** The Constant CLS_00. */
    public static final Cls CLS_00 = new Cls();

    /** The Constant CLS_04. */
    public static final Cls CLS_04 = new Cls(Category.ISO, SmIndication.SM_PRO);

    /** The Constant CLS_08. */
    public static final Cls CLS_08 = new Cls(Category.ISO, SmIndication.SM_ISO1);

    /** The Constant CLS_0C. */
    public static final Cls CLS_0C = new Cls(Category.ISO, SmIndication.SM_ISO2);

    /** The Constant CLS_10. */
    public static final Cls CLS_10 = new Cls(Category.CC, SmIndication.NO_SM);

    /** The Constant CLS_80. */
    public static final Cls CLS_80 = new Cls(Category.PRO1, SmIndication.NO_SM);

    /** The Constant CLS_84. */
    public static final Cls CLS_84 = new Cls(Category.PRO1, SmIndication.SM_PRO);

    /** The Constant CLS_88. */
    public static final Cls CLS_88 = new Cls(Category.PRO1, SmIndication.SM_ISO1);

    /** The Constant CLS_8C. */
    public static final Cls CLS_8C = new Cls(Category.PRO1, SmIndication.SM_ISO2);

    /** The Constant CLS_90. */
    public static final Cls CLS_90 = new Cls(Category.PRO2, SmIndication.NO_SM);

    /** The Constant CLS_94. */
    public static final Cls CLS_94 = new Cls(Category.PRO2, SmIndication.SM_PRO);

    /** The Constant CLS_98. */
    public static final Cls CLS_98 = new Cls(Category.PRO2, SmIndication.SM_ISO1);

    /** The Constant CLS_9C. */
    public static final Cls CLS_9C = new Cls(Category.PRO2, SmIndication.SM_ISO2);

    /** The Constant CLS_01. */
    public static final Cls CLS_01 = new Cls(LogicalChannel.CH1);

    /** The Constant CLS_02. */
    public static final Cls CLS_02 = new Cls(LogicalChannel.CH2);

    /** The Constant CLS_03. */
    public static final Cls CLS_03 = new Cls(LogicalChannel.CH3);

    /** The Constant CLS_11. */
    public static final Cls CLS_11 = new Cls(Category.CC, SmIndication.NO_SM, LogicalChannel.CH1);

    /** The cls. */
    public int cls;

    /**
     * Instantiates a new cls.
     */
    public Cls() {
        this(Category.ISO, SmIndication.NO_SM, LogicalChannel.BASIC);
    }

    /**
     * Instantiates a new cls.
     *
     * @param cls the cls
     */
    public Cls(int cls) {
        // Only one-byte values are accepted. These are stored as given, with no check on category.
        if (cls < 0x00 || cls > 0xFF) {
            throw new RuntimeException("invalid");
        }

        this.cls = cls;
    }

    /**
     * Instantiates a new cls.
     *
     * @param cat the cat
     */
    public Cls(Category cat) {
        this(cat, SmIndication.NO_SM, LogicalChannel.BASIC);
    }

    /**
     * Instantiates a new cls.
     *
     * @param cat the cat
     * @param cls the cls
     */
    public Cls(Category cat, int cls) {

        // Each category accepts only its own range of CLA values. A value outside the range throws
        // Error, not an exception.
        switch (cat) {
            case ISO:
                if (cls < 0x00 || cls > 0x0F) {
                    throw new Error("invalid ISO");
                }
                this.cls = cls;
                break;
            case RFU:
                if (cls < 0x10 || cls > 0x7F) {
                    throw new Error("invalid RFU");
                }
                this.cls = cls;
                break;
            case PRO1:
                if (cls < 0x80 || cls > 0x8F) {
                    throw new Error("invalid PRO1");
                }
                this.cls = cls;
                break;
            case PRO2:
                if (cls < 0x90 || cls > 0x9F) {
                    throw new Error("invalid PRO2");
                }
                this.cls = cls;
                break;
            case PRO3:
                if (cls < 0xA0 || cls > 0xAF) {
                    throw new Error("invalid PRO3");
                }
                this.cls = cls;
                break;
            case PRO4:
                if (cls < 0xB0 || cls > 0xCF) {
                    throw new Error("invalid PRO4");
                }
                this.cls = cls;
                break;
            case PRO5:
                if (cls < 0xD0 || cls > 0xFE) {
                    throw new Error("invalid PRO5");
                }
                this.cls = cls;
                break;
            // Both CC and PTS reach this branch, so either one accepts only 0xFF.
            default:
                if (cls != 0xFF) {
                    throw new Error("invalid PTS");
                }
                this.cls = cls;
                break;
        }
    }

    /**
     * Instantiates a new cls.
     *
     * @param cat       the cat
     * @param smInd     the sm ind
     */
    public Cls(Category cat, SmIndication smInd) {
        this(cat, smInd, LogicalChannel.BASIC);
    }

    /**
     * Instantiates a new cls.
     *
     * @param cat       the cat
     * @param smInd     the sm ind
     * @param logChan   the log chan
     */
    public Cls(Category cat, SmIndication smInd, LogicalChannel logChan) {
        // The category gives the high nibble, and the SM indication and channel bits are ORed
        // below it. For example PRO1 with SM_PRO gives 0x84.
        int c = 0;
        switch (cat) {
            case ISO:
                c = smInd.bits;
                break;
            case CC:
                c = 0x10 | smInd.bits;
                break;
            case PRO1:
                c = 0x80 | smInd.bits;
                break;
            case PRO2:
                c = 0x90 | smInd.bits;
                break;
            case PRO3:
                c = 0xA0 | smInd.bits;
                break;
            // RFU, PRO4, PRO5 and PTS have no SM or channel bits here, so they must use the
            // (Category, int) constructor.
            default:
                throw new Error("wrong constructor");
        }

        cls = c | logChan.bits;
    }

    /**
     * Instantiates a new cls.
     *
     * @param cls the cls
     */
    public Cls(Cls cls) {
        // This copies the value, so changes to the copy through setChan or setSmInd leave the
        // source unchanged.
        this.cls = cls.getValue();
    }

    /**
     * Instantiates a new cls.
     *
     * @param chan the chan
     */
    public Cls(LogicalChannel chan) {
        this(Category.ISO, SmIndication.NO_SM, chan);
    }

    /**
     * Instantiates a new cls.
     *
     * @param sm   the sm
     * @param chan the chan
     */
    public Cls(SmIndication sm, LogicalChannel chan) {
        this(Category.ISO, sm, chan);
    }

    @Override
    public boolean equals(Object o) {
        // Equality, like hashCode, depends only on the byte value, so equal objects hash alike.
        return o != null && o instanceof Cls ? cls == ((Cls) o).cls : false;
    }

    /**
     * Gets the cat.
     *
     * @return the cat
     */
    public Category getCat() {

        // The category is read from the high nibble. 0x1X reads back as ISO, even though the
        // constructors also build it from CC.
        switch (this.cls >> 4) {
            case 0:
                return Category.ISO;
            case 1:
                return Category.ISO;
            case 2:
                return Category.RFU;
            case 3:
                return Category.RFU;
            case 4:
                return Category.RFU;
            case 5:
                return Category.RFU;
            case 6:
                return Category.RFU;
            case 7:
                return Category.RFU;
            case 8:
                return Category.PRO1;
            case 9:
                return Category.PRO2;
            case 10:
                return Category.PRO3;
            case 11:
                return Category.PRO4;
            case 12:
                return Category.PRO4;
            case 13:
                return Category.PRO5;
            case 14:
                return Category.PRO5;
            default:
                break;
        }

        // Only the high nibble 0xF reaches this line. 0xF0 to 0xFE is PRO5 and 0xFF is PTS.
        return cls < 0xFF ? Category.PRO5 : Category.PTS;
    }

    /**
     * Gets the chan.
     *
     * @return the chan
     */
    public LogicalChannel getChan() {
        // The channel is decoded only for the ISO and PRO1 to PRO3 categories, and other
        // categories give null.
        switch (getCat()) {
            case ISO:
                return LogicalChannel.fromCls(cls);
            case PRO1:
                return LogicalChannel.fromCls(cls);
            case PRO2:
                return LogicalChannel.fromCls(cls);
            case PRO3:
                return LogicalChannel.fromCls(cls);
            default:
                return null;
        }
    }

    /**
     * Gets the sm ind.
     *
     * @return the sm ind
     */
    public SmIndication getSmInd() {
        switch (getCat()) {
            case ISO:
                return SmIndication.fromCls(cls);
            case PRO1:
                return SmIndication.fromCls(cls);
            case PRO2:
                return SmIndication.fromCls(cls);
            case PRO3:
                return SmIndication.fromCls(cls);
            default:
                return null;
        }
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public int getValue() {
        return cls;
    }

    @Override
    public int hashCode() {
        return cls;
    }

    /**
     * Only the two low bits are replaced. This mutates the object, so a shared constant such as
     * CLS_00 would be changed for every user.
     */
    public void setChan(LogicalChannel chan) {
        switch (getCat()) {
            case ISO:
                cls = (cls & 0b11111100) | chan.bits;
                break;
            case PRO1:
                cls = (cls & 0b11111100) | chan.bits;
                break;
            case PRO2:
                cls = (cls & 0b11111100) | chan.bits;
                break;
            case PRO3:
                cls = (cls & 0b11111100) | chan.bits;
                break;
            default:
                throw new RuntimeException("not supported");
        }
    }

    /**
     * Sets the sm ind.
     *
     * @param smInd the new sm ind
     */
    public void setSmInd(SmIndication smInd) {
        switch (getCat()) {
            case ISO:
                // Only bits 4 and 3 are replaced, and the channel and category bits stay as they
                // are.
                cls = (cls & 0b11110011) | smInd.bits;
                break;
            case PRO1:
                cls = (cls & 0b11110011) | smInd.bits;
                break;
            case PRO2:
                cls = (cls & 0b11110011) | smInd.bits;
                break;
            case PRO3:
                cls = (cls & 0b11110011) | smInd.bits;
                break;
            default:
                throw new RuntimeException("not supported");
        }
    }
}
