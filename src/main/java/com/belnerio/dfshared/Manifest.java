/*
 * Exposes one permission name as a string constant.
 */
package com.belnerio.dfshared;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belnerio.dailyfunny.permission.C2D_MESSAGE";
    }
}
