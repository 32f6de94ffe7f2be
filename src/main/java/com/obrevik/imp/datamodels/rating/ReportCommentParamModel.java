package com.obrevik.imp.datamodels.rating;

import com.obrevik.imp.datamodels.ParamModelBase;

public class ReportCommentParamModel extends ParamModelBase {
    public int comment_id;

    /**
     * Takes an int id, the same type as Comment_Id in the comment models.
     */
    public ReportCommentParamModel(int comment_id) {
        this.comment_id = comment_id;
    }
}
