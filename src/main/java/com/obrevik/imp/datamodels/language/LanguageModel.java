/*
 * Describes one language by its code, name and display name.
 */
package com.obrevik.imp.datamodels.language;

public class LanguageModel {
    public String LanguageCode;
    public String LanguageName;
    public String LanguageDisplayName;
}
