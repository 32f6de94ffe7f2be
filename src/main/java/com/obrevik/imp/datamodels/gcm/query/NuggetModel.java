package com.obrevik.imp.datamodels.gcm.query;

/**
 * An item a notification points to: a program or an event.
 */
public class NuggetModel {
    public enum Type { EVENT, PROGRAM }

    public Type type;
    public int id;
    public String name;
}
