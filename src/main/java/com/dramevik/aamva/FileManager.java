/*
 * Copies a named app asset into a decoder folder under the app's files directory and returns the
 * copy's absolute path, or an empty string on failure. prepareConfiguration makes the folder,
 * opens the asset and hands both to copyInputStreamToFile, which writes the file and closes the
 * streams.
 */
package com.dramevik.aamva;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class FileManager {

    private static final String TAG = "FileManager";

    public String prepareConfiguration(Context context, String name) {
        AssetManager assetManager = context.getAssets();
        File container = createConfigurationDir(context);
        try {
            return copyInputStreamToFile(assetManager.open(name), new File(container, name));
        } catch (IOException e) {
            // A failure to open the asset is logged and reported as an empty path, the value
            // AAMVADecoder checks for.
            Log.e(TAG, "Failed to open asset " + name, e);
            return "";
        }
    }

    private File createConfigurationDir(Context context) {
        File container = new File(context.getFilesDir(), "decoder");
        if (!container.exists()) {
            if (!container.mkdirs()) {
                Log.i(TAG, container.getAbsolutePath() + " can not be created");
                // A null folder makes new File(container, name) resolve the name on its own,
                // relative to the working directory.
                container = null;
            } else {
                Log.i(TAG, container.getAbsolutePath() + " dir created");
            }
        } else {
            Log.i(TAG, container.getAbsolutePath() + " dir created");
        }
        return container;
    }

    private String copyInputStreamToFile(InputStream inputStream, File file) {
        try {
            // available() sizes the buffer, and reads repeat until the end of the asset.
            int len = inputStream.available();
            // Zero available bytes is taken as unreadable and ends the copy with an empty path.
            if (len == 0) {
                Log.e(TAG, "Input stream can not be read");
                return "";
            }
            // Append is false, so an existing copy is overwritten.
            OutputStream out = new FileOutputStream(file, false);
            byte[] buf = new byte[len];
            int n;
            while ((n = inputStream.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            inputStream.close();
            String configPath = file.getAbsolutePath();
            Log.i(TAG, "Configuration file written to " + configPath);
            return configPath;
        } catch (IOException e) {
            Log.e(TAG, "Exception when writing to file", e);
            return "";
        }
    }

}
