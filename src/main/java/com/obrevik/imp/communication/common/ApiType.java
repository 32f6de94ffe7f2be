/*
 * A choice between two values, STEM4 and STEM5; the enum holds no behaviour.
 */
package com.obrevik.imp.communication.common;

public enum ApiType {
    STEM4,
    STEM5,
}
