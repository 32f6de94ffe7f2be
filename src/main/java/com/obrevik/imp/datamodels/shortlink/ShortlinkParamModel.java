/*
 * Request parameters carrying only the short link string, set by the single constructor.
 */
package com.obrevik.imp.datamodels.shortlink;

import com.obrevik.imp.datamodels.ParamModelBase;

public class ShortlinkParamModel extends ParamModelBase {
    public String shortlink;

    public ShortlinkParamModel(String shortlink) {
        this.shortlink = shortlink;
    }
}
