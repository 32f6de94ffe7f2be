/*
 * Serializable sub-category record that points to its category through parent_id and sorts by
 * name.
 */
package com.obrevik.imp.datamodels.category;

import java.io.Serializable;

public class SubCategoryModel implements Serializable, Comparable<SubCategoryModel> {
    public String id;
    public String name;
    public String name_url;
    public int sortOrder;
    public int cnt;
    public String parent_id;
    public int SystemType;

    /**
     * Orders by String.compareTo on name, which is case-sensitive, so "Zoo" sorts before "apple".
     * A null name throws NullPointerException.
     */
    @Override
    public int compareTo(SubCategoryModel subCategoryModel) {
        return this.name.compareTo(subCategoryModel.name);
    }
}
