/*
 * The five log levels an appender must handle, with only error carrying a Throwable, plus destroy
 * for cleanup.
 */
package logging;

/**
 * One output of Logger.
 */
public interface LogAppender {

    void verbose(String tag, String message);

    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message, Throwable tr);

    /**
     * Releases what the appender holds open.
     */
    void destroy();
}
