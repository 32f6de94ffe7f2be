/*
 * Parameter model for a language request that adds no fields of its own.
 */
package com.obrevik.imp.datamodels.language;

import com.obrevik.imp.datamodels.ParamModelBase;

public class LanguageParamModel extends ParamModelBase {

    public LanguageParamModel() {
    }
}
