package com.velmeza.lasthero.uc;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int iconuc=0x7f020000;
        public static final int splash=0x7f020001;
    }
    public static final class layout {
        public static final int splash=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int Theme_billing_dialog=0x7f040000;
        public static final int Theme_Dialog_Custom=0x7f040001;
    }
}
