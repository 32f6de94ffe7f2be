package com.obrevik.imp.datamodels.admission.barcode;

/**
 * General enum for all directions which is for all stems.
 */
public enum Direction {

    /**
     * Wire values differ by stem: Stem4 uses IN=0, OUT=1, Stem5 uses IN=1, OUT=2.
     */
    IN, OUT
}
