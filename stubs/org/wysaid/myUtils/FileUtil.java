/*
 * Replacement for the camera library's file helper: folders of the app and a text file written.
 */
package org.wysaid.myUtils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

    /**
     * The app's folder on external storage, made when missing.
     */
    public static String getPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "libCGE");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The app's own files folder, on external storage or inside the app.
     */
    public static String getPathInPackage(Context context, boolean external) {
        File dir = external ? context.getExternalFilesDir(null) : context.getFilesDir();
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void saveTextContent(String text, String filename) {
        try (FileWriter writer = new FileWriter(filename)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e("FileUtil", "Can not write " + filename, e);
        }
    }
}
