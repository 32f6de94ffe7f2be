/*
 * Serializable category record holding its ids, name, sort position and count, plus its
 * sub-categories in a map keyed by string.
 */
package com.obrevik.imp.datamodels.category;

import java.io.Serializable;
import java.util.Map;

public class CategoryModel implements Serializable {
    public String id;
    public String name;
    public String name_url;
    public int sortOrder;
    public int cnt;
    public Map<String, SubCategoryModel> sub_categories;
}
