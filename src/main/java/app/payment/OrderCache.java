/*
 * Stores text in files under the app's external files directory, one sub-directory per cache key.
 * Text is Base64-encoded on write and decoded on read. Writing empty or null content deletes the
 * file, so a later readCache returns null. IO errors are printed and swallowed: a failed write
 * reports nothing, and a failed read returns null.
 */
package app.payment;

import android.content.Context;
import android.text.TextUtils;

import com.sf.sdk.app.SfSdkManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import util.Base64Util;

public class OrderCache {
    private static File getCacheFile(String subDir, String fileName) {
        Context context = SfSdkManager.getApplication();
        File dirFile = context.getExternalFilesDir(subDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return new File(dirFile, fileName);
    }

    public static void writeCache(String subDir, String fileName, String content) {
        BufferedWriter bw = null;
        File file = getCacheFile(subDir, fileName);
        // The file is resolved first, so an empty write still creates the sub-directory.
        if (TextUtils.isEmpty(content)) {
            if (file.exists()) {
                file.delete();
            }
            return;
        }
        try {
            content = Base64Util.encode(content);
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(content, 0, content.length());
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bw);
        }
    }

    public static String readCache(String subDir, String fileName) {
        BufferedReader br = null;
        File file = getCacheFile(subDir, fileName);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            br = new BufferedReader(new FileReader(file));
            // Lines are joined without separators, so Base64 text split across lines reads back as
            // one string.
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            br.close();
            return Base64Util.decode(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(br);
        }
        return null;
    }

    /**
     * A second close after a normal close does nothing for these readers and writers. On the error
     * path it releases the file.
     */
    private static void closeQuietly(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
