package com.mirorix.bird.baidu;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int complete=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int login=0x7f020004;
        public static final int login_bg=0x7f020005;
        public static final int logo=0x7f020006;
        public static final int register=0x7f020007;
        public static final int repeat_bg=0x7f020008;
    }
    public static final class id {
        public static final int LinearLayout02=0x7f05000b;
        public static final int LoginID=0x7f050005;
        public static final int LoginIDx=0x7f050004;
        public static final int PassWord=0x7f050007;
        public static final int PassWordx=0x7f050006;
        public static final int Register=0x7f050002;
        public static final int Relativelayout01=0x7f050000;
        public static final int Relativelayout02=0x7f050003;
        public static final int Relativelayout03=0x7f050008;
        public static final int Tipstxt1=0x7f05000c;
        public static final int a=0x7f050009;
        public static final int bird=0x7f05000d;
        public static final int c=0x7f05000a;
        public static final int d=0x7f050001;
    }
    public static final class layout {
        public static final int login=0x7f030000;
        public static final int main=0x7f030001;
        public static final int register=0x7f030002;
    }
    public static final class string {
        public static final int app_channel=0x7f040002;
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
