/*
 * Holds this app's C2DM message permission name as a constant, scoped by package.
 */
package com.norranex.retail_managment_network;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.norranex.retail_managment_network.permission.C2D_MESSAGE";
    }
}
