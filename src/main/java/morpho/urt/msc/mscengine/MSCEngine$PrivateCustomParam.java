/*
 * Names the single custom parameter code, read through getValue like the other parameter enums.
 */
package morpho.urt.msc.mscengine;

/**
 * The custom camera parameter codes.
 */
enum MSCEngine$PrivateCustomParam {
    MSC_CUSTOM_FPS(201729);

    private final int value;

    MSCEngine$PrivateCustomParam(final int value) {
        this.value = value;
    }

    int getValue() {
        return this.value;
    }
}
