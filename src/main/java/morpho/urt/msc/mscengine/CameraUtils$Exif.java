/*
 * Reads exposure time, F-number and ISO speed from a JPEG's EXIF through Android's ExifInterface.
 * Each getter falls back to -1.0 for a missing tag, matching the field defaults.
 */
package morpho.urt.msc.mscengine;

import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * The exposure data of a still picture, read from its JPEG's EXIF: exposure time in seconds,
 * F-number and ISO speed; -1.0 where the picture has none.
 */
class CameraUtils$Exif {
    final CameraUtils owner;
    double exposureTime = -1.0;
    double fnumber = -1.0;
    double isoSpeedRating = -1.0;

    CameraUtils$Exif(final CameraUtils owner) {
        this.owner = owner;
    }

    void parse(final byte[] jpeg) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            exposureTime = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, -1.0);
            fnumber = exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, -1.0);
            isoSpeedRating = exif.getAttributeDouble(ExifInterface.TAG_ISO_SPEED_RATINGS, -1.0);
        } catch (IOException | RuntimeException e) {
            // Failures are logged and swallowed; fields not read before the failure keep their
            // earlier values, which may come from a previous picture.
            Log.e("MSC", "no EXIF in picture: " + e);
        }
    }
}
