/*
 * Each level goes to logcat and to write. write opens the log file lazily on the first call after
 * the application is known and keeps it open until destroy. The writer appends and flushes every
 * line, and a write after destroy opens the file again.
 */
package logging;

import android.app.Application;
import android.util.Log;

import com.sf.sdk.app.SfSdkManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import util.DateFormatter;

/**
 * Writes to logcat and appends each line to files/sflog/sdk.log of the application. Before
 * SfSdkManager.setup there is no file, only logcat.
 */
public class LocalLogAppender implements LogAppender {

    private PrintWriter writer;

    @Override
    public void verbose(String tag, String message) {
        Log.v(tag, message);
        write("V", tag, message, null);
    }

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
        write("D", tag, message, null);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, message);
        write("I", tag, message, null);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, message);
        write("W", tag, message, null);
    }

    @Override
    public void error(String tag, String message, Throwable tr) {
        Log.e(tag, message, tr);
        write("E", tag, message, tr);
    }

    @Override
    public synchronized void destroy() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    /**
     * Synchronized with destroy, so lines from many threads stay whole and a write never uses a
     * writer that is being closed.
     */
    private synchronized void write(String level, String tag, String message, Throwable tr) {
        if (writer == null) {
            Application app = SfSdkManager.getApplication();
            // No Application yet: the line goes to logcat only, and the open is tried again on the
            // next call.
            if (app == null) {
                return;
            }
            try {
                File dir = new File(app.getFilesDir(), "sflog");
                dir.mkdirs();
                writer = new PrintWriter(new FileWriter(new File(dir, "sdk.log"), true), true);
            } catch (IOException e) {
                // writer stays null, so the next write tries to open the file again.
                Log.e("SFSDK", "Cannot open the local log file.", e);
                return;
            }
        }
        writer.println(DateFormatter.currentTime() + " " + level + "/" + tag + ": " + message);
        if (tr != null) {
            tr.printStackTrace(writer);
        }
    }
}
