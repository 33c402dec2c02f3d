/*
 * A Closeable handle that does nothing. The factory ignores its arguments and returns one shared
 * instance, and close does no work.
 */
package app.session;

import java.io.Closeable;

public final class Handle implements Closeable {
    private Handle(boolean ignoreCancel, HandleListener listener) {

    }

    /**
     * 始终返回共享的空实例
     */
    public static Handle of(boolean ignoreCancel, HandleListener listener) {
        return EMPTY;
    }

    /**
     * Repeated closes do no harm, which matters because every caller shares this one instance.
     */
    @Override
    public final void close() {

    }

    private static final Handle EMPTY = new Handle(false, null);
}
