// Stand-in for the JPEG 2000 decoder of com.gemalto.jp2 (not served for the JVM): it hands the
// decoding to the served jai-imageio-jpeg2000 and gives the picture as an ARGB Bitmap, or null
// when the bytes are no JPEG 2000 picture it can read.
package com.gemalto.jp2;

import android.graphics.Bitmap;

import com.github.jaiimageio.jpeg2000.impl.J2KImageReaderSpi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class JP2Decoder {
    private final byte[] data;

    public JP2Decoder(byte[] data) {
        this.data = data;
    }

    public Bitmap decode() {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            ImageReader reader = new J2KImageReaderSpi().createReaderInstance();
            try {
                reader.setInput(in);
                BufferedImage image = reader.read(0);
                int width = image.getWidth(), height = image.getHeight();
                int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
                return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            } finally {
                reader.dispose();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
