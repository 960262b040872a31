/*
 * Defines the app's custom RECEIVE_MSG permission name as a string constant.
 */
package com.telsalia.bull;

/**
 * 自定义manifest
 */

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_MSG = "com.telsalia.bull.permission.RECEIVE_MSG";
    }
}
