/*
 * Holds the app's custom cloud-messaging permission name as a string constant.
 */
package com.work.workplace;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.work.workplace.gcm.permission.C2D_MESSAGE";
    }
}
