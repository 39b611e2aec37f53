// Stand-in for ML Kit's FaceDetector (ML Kit is not served; no face model here). It finds at most
// one face: the bounding box of the skin-coloured pixels of the image, if they cover at least one
// percent of it. The accurate mode looks at every pixel, the fast mode at every fourth one.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public final class FaceDetector {
    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap == null) {
            return Task.forException(new IllegalArgumentException("no image"));
        }
        int step = options.performanceMode == FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE ? 1 : 4;
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                if (isSkin(bitmap.getPixel(x, y))) {
                    count++;
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        List<Face> faces = new ArrayList<>();
        long sampled = (long) ((bitmap.getWidth() + step - 1) / step) * ((bitmap.getHeight() + step - 1) / step);
        // Where ML Kit runs a model, this counts skin-like samples: a 100×100 image in fast mode
        // samples 25×25 = 625 pixels and needs at least 7 skin ones.
        if (count > 0 && count * 100L >= sampled) {
            faces.add(new Face(new Rect(left, top, right, bottom)));
        }
        return Task.forResult(faces);
    }

    /** A common RGB rule for skin tones under daylight. */
    private static boolean isSkin(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }
}
