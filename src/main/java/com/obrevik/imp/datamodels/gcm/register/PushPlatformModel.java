/*
 * Records one push target with the same three fields as the nested
 * GetPushTargetsModel.PushPlatformModel.
 */
package com.obrevik.imp.datamodels.gcm.register;

public class PushPlatformModel {
    public String Push_Id;
    public int Source_Id;
    public int PushPlatform;
}
