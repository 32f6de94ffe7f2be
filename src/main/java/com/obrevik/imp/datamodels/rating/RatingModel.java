/*
 * Holds an average score, counts and paging totals, and one page of comments as CommentsModel
 * entries.
 */
package com.obrevik.imp.datamodels.rating;

import java.util.List;

public class RatingModel {
    public float Average;
    public List <CommentsModel> Comments;
    public int Count;
    public int itemcount;
    public int pagecount;
}
