/*
 * Holds one promotion entry: display fields for an item plus HTML content kept alongside them.
 */
package com.obrevik.imp.datamodels.promotion;

public class PromotionContent {

    //API
    public String Image;
    public String ItemType;
    public String Item_Id;
    public String PB_Id;
    public String Subtitle;
    public String Title;
    public String TicketIssuer_Id;

    //LOCAL
    public String HtmlContent;

    /**
     * Sets only HtmlContent; every API field stays null until it is assigned directly.
     */
    public PromotionContent(String htmlContent) {
        this.HtmlContent = htmlContent;
    }
}
