/*
 * Stores the six values once in the constructor with no checks between them, so colorSpace may
 * hold a code outside the listed ones and the buffer size need not match the geometry. The fields
 * are final, but the RTBuffer is kept by reference, so its array stays shared with whoever built
 * it.
 */
package morpho.urt.msc.models;

/**
 * A raw image exchanged with the engine: its pixels, geometry, colour space code (0 Y8, 1 Y16LE,
 * 2 and 3 RGB24, 4 RGBA32, 5 NV12, 6 NV21, 7 YUV444, 8 AYUV444) and resolution.
 */
public class RTImage {
    private final RTBuffer data;
    private final int width;
    private final int height;
    private final int stride;
    private final int colorSpace;
    private final int resolutionDPI;

    public RTImage(RTBuffer data, int width, int height, int stride, int colorSpace, int resolutionDPI) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.stride = stride;
        this.colorSpace = colorSpace;
        this.resolutionDPI = resolutionDPI;
    }

    public RTBuffer getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStride() {
        return stride;
    }

    public int getColorSpace() {
        return colorSpace;
    }

    public int getResolutionDPI() {
        return resolutionDPI;
    }
}
