package com.obrevik.imp.datamodels.category;

import java.util.HashMap;

/**
 * get_categories result: the categories keyed by their id.
 */
public class CategoryContainerModel extends HashMap<String, CategoryModel> {
}
