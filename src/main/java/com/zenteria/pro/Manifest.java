/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.zenteria.pro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zenteria.pro.permission.C2D_MESSAGE";
    }
}
