package com.obrevik.imp.datamodels;

/**
 * Base Model for REST param classes.
 */
public abstract class ParamModelBase {
    /**
     * Inherited by every stem parameter model in this package.
     */
    protected static final String FIELD_DELIMITER = "|";
}
