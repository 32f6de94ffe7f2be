package com.obrevik.imp;

/**
 * Permission names scoped to the com.obrevik.demo application id.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obrevik.demo.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.obrevik.demo.permission.MAPS_RECEIVE";
    }
}
