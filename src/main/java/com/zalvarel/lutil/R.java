package com.zalvarel.lutil;

public final class R {
    public static final class string {
        public static final int player_prepare_error_ = 0x7f060060;
        public static final int server_error_ = 0x7f060061;
    }
}
