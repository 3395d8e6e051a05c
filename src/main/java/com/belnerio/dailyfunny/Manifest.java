/*
 * Holds the app's C2D_MESSAGE permission string as a constant.
 */
package com.belnerio.dailyfunny;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belnerio.dailyfunny.permission.C2D_MESSAGE";
    }
}
