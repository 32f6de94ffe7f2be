/*
 * Wraps a list of NotificationModel entries so they travel as one result object.
 */
package com.obrevik.imp.datamodels.gcm.query;

import java.util.List;

public class GetNotificationsModel {
    public List<NotificationModel> Notifications;
}
