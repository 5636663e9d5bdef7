/*
 * Holds the custom permission name string as a constant.
 */
package com.lanleno.translator;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanleno.translator.permission.C2D_MESSAGE";
    }
}
