/*
 * Carries one rating to submit: a token, the rated item, a score, a comment, a signature and a
 * system type.
 */
package com.obrevik.imp.datamodels.rating;

import com.obrevik.imp.datamodels.ParamModelBase;

public class AddRatingParamModel extends ParamModelBase {
    public String token;
    public String item_type;
    public int item_id;
    public int score;
    public String comment;
    public String signature;
    public int systemtype;

    /**
     * Seven arguments in field order. score is stored without any range check.
     */
    public AddRatingParamModel(String token, String item_type, int item_id, int score, String comment, String signature, int systemtype) {
        this.token = token;
        this.item_type = item_type;
        this.item_id = item_id;
        this.score = score;
        this.comment = comment;
        this.signature = signature;
        this.systemtype = systemtype;
    }
}
