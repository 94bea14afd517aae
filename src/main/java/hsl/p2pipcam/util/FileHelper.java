/*
 * Handles app files under the external storage root. It holds fixed directory paths and has a
 * static block that creates the Log, image and video directories the first time the class is
 * loaded. savePicture writes bitmaps as JPEG into the image directory and decodeImage reads an
 * image file back into a Bitmap. savePicture checks the storage state first and creates the image
 * directory again if it is gone, while decodeImage lowers the decode resolution for large files.
 * MessageDao decodes stored images from the path column of message rows through decodeImage.
 */
package hsl.p2pipcam.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {
    /**
     * Unlike the other three paths, the static block does not create this directory.
     */
    public static final String IMAGE_FIRST = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IPcamer/fiset/";
    public static final String LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IPcamer/" + "Log/";
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IPcamer/" + "image/";
    public static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IPcamer/" + "video/";

    static {
        File dir = new File(FileHelper.LOG_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(FileHelper.IMAGE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        dir = new File(FileHelper.VIDEO_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * True only in the read-write mounted state; read-only mounted storage gives false.
     */
    public static boolean isSDCardMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Writes at JPEG quality 100 and returns the joined path, or null when storage is not mounted;
     * once storage is mounted the path is returned whether or not the file could be opened.
     */
    public static String savePicture(Bitmap bitmap, String picName) {
        if (!isSDCardMounted()) return null;
        File dir = new File(IMAGE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        String filename = IMAGE_PATH + "/" + picName;
        try {
            out = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filename;
    }

    /**
     * Returns null when the file cannot be opened or decoded. The size check uses file.length(),
     * which is 0 for a missing file.
     */
    public static Bitmap decodeImage(String path) {
        Bitmap bm = null;
        File file = new File(path);
        FileInputStream fs = null;
        long fileSize = file.length();
        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inDither = false;
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;
        // A 32 KB scratch buffer the decoder uses instead of allocating its own.
        bfOptions.inTempStorage = new byte[32 * 1024];
        bfOptions.inSampleSize = 1;
        // downsample files of 512 KB or more
        if (fileSize >= 524288L) {
            // For example, a file of 600,000 bytes gets sample size 3, while one of 524,287 bytes
            // is decoded at full size.
            bfOptions.inSampleSize = 3;
        }
        try {
            if (fs != null) bm = BitmapFactory.decodeFileDescriptor(fs.getFD(),
                    null, bfOptions);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }
}
