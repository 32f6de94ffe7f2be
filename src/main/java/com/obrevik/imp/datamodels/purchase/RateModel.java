/*
 * Holds one rate, given as an id, a name, a calc_type and an integer rate_value.
 */
package com.obrevik.imp.datamodels.purchase;

public class RateModel {
    public int calc_type;
    public int id;
    public String name;
    public int rate_value;
}
