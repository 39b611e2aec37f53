package morpho.rt.imageconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

public class MorphoImageConvertTest {
    static {
        System.loadLibrary("MorphoImageConvert");
    }

    /** A 20x12 RGB24 picture: red on the left half, blue on the right. */
    private static Image picture() throws java.lang.Exception {
        Image image = new Image(ColorSpace.RGB24, 20, 12, 300f);
        byte[] px = new byte[20 * 12 * 3];
        for (int i = 0; i < 20 * 12; i++) {
            px[i * 3 + (i % 20 < 10 ? 0 : 2)] = (byte) 255;
        }
        image.setBuffer(px);
        return image;
    }

    private static void assertNear(int expected, int actual) {
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 24);
    }

    @Test
    public void rawImageBecomesAJpegThatDecodes() throws java.lang.Exception {
        byte[] jpeg = MorphoImageConvert.RAWToJPG(picture(), 90);
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertEquals(20, decoded.getWidth());
        assertEquals(12, decoded.getHeight());
        int left = decoded.getRGB(2, 6);
        int right = decoded.getRGB(17, 6);
        assertNear(255, left >> 16 & 0xff);
        assertNear(0, left & 0xff);
        assertNear(255, right & 0xff);
        assertNear(0, right >> 16 & 0xff);

        Image grey = MorphoImageConvert.RAWToRAW(picture(), ColorSpace.Y8);
        assertEquals(ColorSpace.Y8, grey.getColorSpace());
        assertNear(76, grey.getBuffer()[0] & 0xff);
        BufferedImage greyJpeg = ImageIO.read(new ByteArrayInputStream(MorphoImageConvert.RAWToJPG(grey, 90)));
        assertNear(76, greyJpeg.getRaster().getSample(2, 6, 0));
    }

    @Test
    public void resizeAndColourSpaceRules() throws java.lang.Exception {
        Image half = MorphoImageConvert.DoResize(picture(), 10, 6, SamplingAlgoType.LI_SAT_BILINEAR);
        assertEquals(10, half.getWidth());
        assertEquals(30, half.getStride());
        assertEquals(255, half.getBuffer()[0] & 0xff);

        Image nv21 = new Image(ColorSpace.NV21, 4, 2, 0f);
        nv21.setBuffer(new byte[] {10, 20, 30, 40, 50, 60, 70, 80, (byte) 128, (byte) 128, (byte) 128, (byte) 128});
        assertEquals(70, MorphoImageConvert.RAWToRAW(nv21, ColorSpace.Y8).getBuffer()[6]);

        Exception refused = assertThrows(Exception.class, () -> MorphoImageConvert.RAWToRAW(picture(), ColorSpace.NV12));
        assertEquals(10, refused.getErrorCode());
        assertThrows(BadParametersException.class, () -> new Image(ColorSpace.RGB24, 20, 12, 0f).setBuffer(new byte[10]));
    }
}
