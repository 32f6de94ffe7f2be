/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.obrevik.imp.datamodels.purchase;

public class DiscountModel {
}
