package androidx.browser;

public final class R {
    public static final class id {
        public static int a = 2131361936;
        public static int b = 2131361937;
    }

    public static final class color {
    }

    public static final class string {
        public static int a = 2131886219;
    }

    public static final class xml {
    }

    public static final class layout {
        public static int a = 2131558443;
    }

    public static final class dimen {
        public static int a = 2131165308;
        public static int b = 2131165309;
    }
}
