/*
 * Holds a single IsBanned flag for the client.
 */
package com.obrevik.imp.datamodels.rating;

public class IsClientCommentingBannedModel {
    public boolean IsBanned;
}
