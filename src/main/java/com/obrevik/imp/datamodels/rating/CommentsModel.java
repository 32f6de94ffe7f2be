/*
 * Has every field of Comments plus ItemType, Item_Id, Name and SystemType, which tie the comment
 * to a rated item.
 */
package com.obrevik.imp.datamodels.rating;

public class CommentsModel {
    public int Client_id;
    public String CommentDate;
    public int CommentDateTs;
    public String CommentSignature;
    public int Comment_Id;
    public String ItemType;
    public int Item_Id;
    public String Name;
    public String RatingComment;
    public int RatingScore;
    public int SystemType;
}
