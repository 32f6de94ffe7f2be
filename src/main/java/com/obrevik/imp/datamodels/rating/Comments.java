/*
 * Holds one comment with its score, date (as text and as an int timestamp) and signature.
 */
package com.obrevik.imp.datamodels.rating;

public class Comments {
    public int Client_id;
    public String CommentDate;
    public int CommentDateTs;
    public String CommentSignature;
    public int Comment_Id;
    public String RatingComment;
    public int RatingScore;
}
