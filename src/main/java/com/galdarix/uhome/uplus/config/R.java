package com.galdarix.uhome.uplus.config;

public final class R {

    private R() {

    }

    public static final class raw {
        public static final int h5_page_error = 2131755012;
        public static final int h5_page_error_no_title = 2131755013;

        private raw() {

        }
    }
}
