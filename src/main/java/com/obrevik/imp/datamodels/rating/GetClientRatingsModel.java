/*
 * Wraps a client's comments as a list of CommentsModel.
 */
package com.obrevik.imp.datamodels.rating;

import java.util.List;

public class GetClientRatingsModel {
    public List<CommentsModel> Comments;
}
