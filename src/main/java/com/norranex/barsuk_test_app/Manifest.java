/*
 * Holds the app-specific C2D_MESSAGE permission name as a constant under Manifest.permission.
 */
package com.norranex.barsuk_test_app;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.norranex.barsuk_test_app.permission.C2D_MESSAGE";
    }
}
