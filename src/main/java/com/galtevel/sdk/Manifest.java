/*
 * Holds the C2D_MESSAGE permission name, matching the LunaBeta Manifest string.
 */
package com.galtevel.sdk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calreza.LunaBeta.permission.C2D_MESSAGE";
    }
}
