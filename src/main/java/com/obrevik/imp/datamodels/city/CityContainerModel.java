package com.obrevik.imp.datamodels.city;

import java.util.HashMap;

/**
 * get_city_list result: the cities keyed by their id.
 */
public class CityContainerModel extends HashMap<String, CityModel> {
}
