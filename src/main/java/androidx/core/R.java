package androidx.core;

public final class R {
    public static final class styleable {
        public static int[] a = {2130968872, 2130968886};
        public static int[] A = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] b = {16843173, 16843551, 16844359, 2130968659, 2130968813};
        public static int B = 0;
        public static int C = 1;
        public static int D = 2;
        public static int E = 3;
        public static int F = 4;
        public static int G = 5;
        public static int H = 6;
        public static int I = 7;
        public static int J = 8;
        public static int K = 9;
        public static int L = 10;
        public static int M = 11;
        public static int[] N = {16843173, 16844052};
        public static int O = 0;
        public static int P = 1;
        public static int c = 0;
        public static int d = 1;
        public static int e = 2;
        public static int f = 3;
        public static int g = 4;
        public static int[] h = {2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791};
        public static int i = 0;
        public static int j = 1;
        public static int k = 2;
        public static int l = 3;
        public static int m = 4;
        public static int n = 5;
        public static int o = 6;
        public static int[] p = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968783, 2130968792, 2130968793, 2130968794, 2130968952};
        public static int q = 0;
        public static int r = 1;
        public static int s = 2;
        public static int t = 3;
        public static int u = 4;
        public static int v = 5;
        public static int w = 6;
        public static int x = 7;
        public static int y = 8;
        public static int z = 9;
    }

    public static final class id {
        public static int A = 2131361824;
        public static int B = 2131361825;
        public static int C = 2131361826;
        public static int D = 2131361827;
        public static int E = 2131361828;
        public static int F = 2131361829;
        public static int G = 2131361830;
        public static int H = 2131362502;
        public static int I = 2131362503;
        public static int J = 2131362504;
        public static int K = 2131362505;
        public static int L = 2131362506;
        public static int M = 2131362507;
        public static int N = 2131362508;
        public static int O = 2131362509;
        public static int P = 2131362510;
        public static int Q = 2131362512;
        public static int R = 2131362513;
        public static int S = 2131362514;
        public static int a = 2131361798;
        public static int b = 2131361799;
        public static int c = 2131361800;
        public static int d = 2131361801;
        public static int e = 2131361802;
        public static int f = 2131361803;
        public static int g = 2131361804;
        public static int h = 2131361805;
        public static int i = 2131361806;
        public static int j = 2131361807;
        public static int k = 2131361808;
        public static int l = 2131361809;
        public static int m = 2131361810;
        public static int n = 2131361811;
        public static int o = 2131361812;
        public static int p = 2131361813;
        public static int q = 2131361814;
        public static int r = 2131361815;
        public static int s = 2131361816;
        public static int t = 2131361817;
        public static int u = 2131361818;
        public static int v = 2131361819;
        public static int w = 2131361820;
        public static int x = 2131361821;
        public static int y = 2131361822;
        public static int z = 2131361823;
    }

    public static final class attr {
        public static int a = 2130968659;
        public static int b = 2130968813;
        public static int c = 2130968854;
    }

    public static final class color {
    }

    public static final class dimen {
        public static int a = 2131165334;
        public static int b = 2131165335;
    }

    public static final class drawable {
    }

    public static final class integer {
    }

    public static final class layout {
    }

    public static final class string {
    }

    public static final class style {
    }
}
