/*
 * Formatting settings for amounts: the symbol, the ISO name, whether the symbol follows the
 * number, the separators and the number of decimal places.
 */
package com.obrevik.imp.datamodels.ticket;

public class CurrencyInfo {
    public String Currency;
    public String ISOName;
    public boolean CurrencyPosAfter;
    public String ThousandSeperator;
    public String DecimalSeperatot;
    public int DecimalPlaces;
}
