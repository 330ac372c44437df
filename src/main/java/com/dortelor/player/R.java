package com.dortelor.player;

public final class R {
    private R(){}
    public static final class color { private color(){}
        public static int colorPrimary = 0x7f05002f;
        public static int colorPrimaryDark = 0x7f050030;
        public static int colorAccent = 0x7f05002e;
    }
    public static final class layout { private layout(){}
        public static int activity_main = 0x7f0b001c;
    }
    public static final class string { private string(){}
        public static int app_name = 0x7f0d001b;
    }
    public static final class style { private style(){}
        public static int AppTheme = 0x7f0e0008;
    }
}
