package com.galdarix.uhome.usdk.base;

public final class R {
    public static final class string {
        public static final int app_name = 2131820600;

        private string() {
        }
    }

    private R() {

    }
}
