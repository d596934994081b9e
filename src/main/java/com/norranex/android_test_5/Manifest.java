/*
 * Holds the C2D_MESSAGE permission name under this app's package as a compile-time string
 * constant.
 */
package com.norranex.android_test_5;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.norranex.android_test_5.permission.C2D_MESSAGE";
    }
}
