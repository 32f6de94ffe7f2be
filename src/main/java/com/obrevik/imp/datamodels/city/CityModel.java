/*
 * Serializable city record with names, an int id, two sort orders, coordinates held as strings, a
 * count and a fixed flag.
 */
package com.obrevik.imp.datamodels.city;

import java.io.Serializable;

public class CityModel implements Serializable {
    public String name;
    public String name_url;
    public int id;
    public int sortOrder;
    public int sortOrderFixed;
    public String lat;
    public String lng;
    public int cnt;
    public boolean fixed;
}
