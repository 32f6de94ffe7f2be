/*
 * Wraps a list of LanguageModel entries returned as one result.
 */
package com.obrevik.imp.datamodels.language;

import java.util.List;

public class LanguagesModel {
    public List<LanguageModel> Languages;
}
