/*
 * Logging facade: every static call goes to the single instance and iterates its appenders list.
 * Debug, info and verbose are filtered by the level string, while warn and error always pass. init
 * reads the xlog.* manifest meta-data through loadMetaConfig and rebuilds the list, adding the
 * local appender when both enable flags hold; setLocalEnabled adds or removes that same appender
 * at any time. Each call catches its own exceptions and prints the stack trace, so logging never
 * throws into the caller.
 */
package app.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import logging.LocalLogAppender;
import logging.LogAppender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.PackageInfoUtils;

/**
 * Static facade over one eagerly built instance. Every call fans out to the appenders list, which
 * stays empty until init enables logging or setLocalEnabled(true) adds the local appender.
 */
public class Logger {

    public static boolean debugEnabled = false;

    /**
     * Built when the class loads, so the static methods never meet a null instance.
     */
    private static Logger instance = new Logger();

    /**
     * Made lazily by getLocalAppender and kept after it is removed from the list.
     */
    private LocalLogAppender localAppender;

    /**
     * Raw list: each entry is cast to LogAppender as it is read, and a failed cast lands in the
     * calling method's catch.
     */
    private final List appenders = new ArrayList();
    private boolean initialized = false;
    /**
     * Matched ignoring case. The DEBUG default lets every method through until the meta-data sets
     * another level.
     */
    private String level = "DEBUG";
    /**
     * With both enable flags at their true defaults, init with no xlog keys adds the local
     * appender.
     */
    private boolean enabled = true;
    private boolean localEnabled = true;
    /**
     * Set from xlog.remote, xlog.remote_interval and xlog.remote_url when those keys are present.
     */
    private boolean remoteEnabled = false;
    private int remoteInterval = 1000;
    private String remoteUrl = "";

    private Logger() {
    }

    /**
     * For example, a level of "debug" passes, while "info" or "warn" drops the message.
     */
    public static void debug(String tag, String message) {
        try {
            // The level check ignores case. Only "DEBUG" lets debug through, so any other level,
            // or a null one, drops the message.
            if ("DEBUG".equalsIgnoreCase(instance.level)) {
                Iterator it = instance.appenders.iterator();
                while (it.hasNext()) {
                    ((LogAppender) it.next()).debug(tag, message);
                }
            }
        } catch (Exception e) {
            // An appender that throws ends the loop, so the appenders after it never receive this
            // message.
            e.printStackTrace();
        }
    }

    /**
     * Destroys each appender but leaves them all in the list.
     */
    public static void release() {
        try {
            Iterator it = instance.appenders.iterator();
            while (it.hasNext()) {
                ((LogAppender) it.next()).destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Warn and error skip the level check and reach every appender, whatever the level.
     */
    public static void warn(String tag, String message) {
        try {
            Iterator it = instance.appenders.iterator();
            while (it.hasNext()) {
                ((LogAppender) it.next()).warn(tag, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The throwable is handed to each appender unchanged.
     */
    public static void error(String tag, String message, Throwable tr) {
        try {
            Iterator it = instance.appenders.iterator();
            while (it.hasNext()) {
                ((LogAppender) it.next()).error(tag, message, tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the single local appender on first use. init and setLocalEnabled both go through
     * this method, so the list never holds two different local appenders.
     */
    private LocalLogAppender getLocalAppender() {
        if (this.localAppender == null) {
            this.localAppender = new LocalLogAppender();
        }
        return this.localAppender;
    }

    /**
     * For example, "warn" or "error" drops info, and a null level drops it too.
     */
    public static void info(String tag, String message) {
        try {
            // Info passes only at the DEBUG or INFO level.
            if ("DEBUG".equalsIgnoreCase(instance.level) || "INFO".equalsIgnoreCase(instance.level)) {
                Iterator it = instance.appenders.iterator();
                while (it.hasNext()) {
                    ((LogAppender) it.next()).info(tag, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the "xlog.*" settings from the application's manifest meta-data.
    private void loadMetaConfig(Context context) {
        try {
            // Keys absent from the meta-data keep the field defaults above. If an exception is
            // thrown, the fields already read keep their new values.
            ApplicationInfo pi = PackageInfoUtils.getApplicationInfo(context.getPackageManager(), context.getPackageName(),
                    128);
            if (!(pi == null || pi.metaData == null)) {
                if (pi.metaData.containsKey("xlog.enable")) {
                    this.enabled = pi.metaData.getBoolean("xlog.enable");
                }
                if (pi.metaData.containsKey("xlog.level")) {
                    // A level outside DEBUG, INFO and ERROR drops debug and info but still lets
                    // verbose, warn and error through.
                    this.level = pi.metaData.getString("xlog.level");
                }
                if (pi.metaData.containsKey("xlog.local")) {
                    this.localEnabled = pi.metaData.getBoolean("xlog.local");
                }
                if (pi.metaData.containsKey("xlog.remote")) {
                    this.remoteEnabled = pi.metaData.getBoolean("xlog.remote");
                }
                if (pi.metaData.containsKey("xlog.remote_interval")) {
                    this.remoteInterval = pi.metaData.getInt("xlog.remote_interval");
                }
                if (pi.metaData.containsKey("xlog.remote_url")) {
                    this.remoteUrl = pi.metaData.getString("xlog.remote_url");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is also read by a later init. So calling setLocalEnabled(false) before init keeps
     * the local appender out, unless xlog.local sets the flag back to true.
     */
    public static void setLocalEnabled(boolean enabled) {
        instance.localEnabled = enabled;
        if (enabled) {
            // The local appender is added only when it is not already listed, so repeated calls
            // never duplicate it.
            if (instance.localAppender == null || !instance.appenders.contains(instance.localAppender)) {
                // When no local appender exists yet, getLocalAppender creates it here.
                instance.appenders.add(instance.getLocalAppender());
                return;
            }
            return;
        }
        // Removal keeps the appender object, so enabling again reuses the same instance.
        if (instance.localAppender != null) {
            instance.appenders.remove(instance.localAppender);
        }
    }

    /**
     * A null level also passes, since equalsIgnoreCase with null is false.
     */
    public static void verbose(String tag, String message) {
        try {
            // Verbose runs for every level except ERROR, so a "WARN" or "INFO" level still emits
            // it.
            if (!"ERROR".equalsIgnoreCase(instance.level)) {
                Iterator it = instance.appenders.iterator();
                while (it.hasNext()) {
                    ((LogAppender) it.next()).verbose(tag, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(Context context) {
        try {
            // Runs once. initialized is set only when logging is enabled, so while logging is
            // disabled each init call reloads the meta-data.
            if (!instance.initialized) {
                // The meta-data is read first so that the enable flags below reflect the manifest.
                instance.loadMetaConfig(context);
                // Clearing first also drops a local appender that setLocalEnabled added before
                // init.
                instance.appenders.clear();
                // With logging enabled but local logging off, the list stays empty and initialized
                // is still set. Later init calls then do nothing, and only setLocalEnabled(true)
                // can add an appender.
                if (instance.enabled) {
                    if (instance.localEnabled) {
                        instance.appenders.add(instance.getLocalAppender());
                    }
                    instance.initialized = true;
                } else {
                    // The list was just cleared, so this message reaches no appender.
                    info("SFSDK", "the log is not enabled.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
