package com.alritra.component.gasdk;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int shield_field = 0x7f0c01b9;
    }
}
