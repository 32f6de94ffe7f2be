/*
 * Holds a single untyped payload value as an open-ended data carrier.
 */
package com.obrevik.imp.datamodels.gcm;

public class SimpleModel {
    public Object payload;
}
