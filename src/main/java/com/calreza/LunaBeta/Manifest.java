package com.calreza.LunaBeta;

public final class Manifest {
    public static final class permission {
        /**
         * Same permission string as the copy in com.galtevel.sdk, so both resolve to one name.
         */
        public static final String C2D_MESSAGE = "com.calreza.LunaBeta.permission.C2D_MESSAGE";
    }
}
