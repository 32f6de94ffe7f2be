/*
 * Serializable per-language text of a news item: title, subtitle and content.
 */
package com.obrevik.imp.datamodels.news;

import java.io.Serializable;

public class TranslationModel implements Serializable {
    public int News_Translations_Id;
    public String Lang;
    public String Title;
    public String Subtitle;
    public String Content;
}
