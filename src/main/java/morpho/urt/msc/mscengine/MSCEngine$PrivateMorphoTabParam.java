/*
 * Names the move and tablet codes, which rise by one from 200705 to 200715 in declaration order;
 * callers pass getValue() wherever an int parameter code is expected.
 */
package morpho.urt.msc.mscengine;

/**
 * The parameter codes of the tablet devices (LEDs, still size, move control).
 */
enum MSCEngine$PrivateMorphoTabParam {
    MSC_MOVE_EXPOSURE_COMP(200705),
    MSC_MOVE_INFO(200706),
    MSC_MOVE_POWER_UV(200707),
    MSC_MOVE_POWER_VIS(200708),
    MSC_MOVE_REG_EXPO(200709),
    MSC_MOVE_REG_GAIN(200710),
    MSC_MOVE_SLEEP(200711),
    MSC_MTAB_LED1_POWER(200712),
    MSC_MTAB_LED2_POWER(200713),
    MSC_STILL_H(200714),
    MSC_STILL_W(200715);

    private final int value;

    MSCEngine$PrivateMorphoTabParam(final int value) {
        this.value = value;
    }

    int getValue() {
        return this.value;
    }
}
