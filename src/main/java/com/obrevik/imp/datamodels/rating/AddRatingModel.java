package com.obrevik.imp.datamodels.rating;

/**
 * Result of add_client_rating and report_comment; the app reads no field of it.
 */
public class AddRatingModel {
}
