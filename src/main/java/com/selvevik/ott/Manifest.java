package com.selvevik.ott;

public final class Manifest {
    public static final class permission {
        /**
         * The name of the push permission.
         */
        public static final String C2D_MESSAGE = "com.selvevik.ott.permission.C2D_MESSAGE";
    }
}
