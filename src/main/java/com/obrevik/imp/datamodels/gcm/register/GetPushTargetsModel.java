/*
 * Holds the returned push targets, each a nested record of push id, source id and platform number.
 */
package com.obrevik.imp.datamodels.gcm.register;

import java.util.List;

public class GetPushTargetsModel {

    public List<PushPlatformModel> PushPlatforms;

    public static class PushPlatformModel {
        public String Push_Id;
        public int Source_Id;
        public int PushPlatform;
    }
}
