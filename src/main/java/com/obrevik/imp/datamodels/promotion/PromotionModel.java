/*
 * Groups a named promotion with its icon and its list of PromotionContent entries in Items.
 */
package com.obrevik.imp.datamodels.promotion;

import java.util.List;

public class PromotionModel {
    public String DisplayName;
    public String Icon;
    public int Id;
    public List<PromotionContent> Items;
    public String Name;
}
