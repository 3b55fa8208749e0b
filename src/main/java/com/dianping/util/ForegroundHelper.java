/*
 * Puts a service in the foreground with a notification showing the app's icon and label. From
 * Android O a notification must name a channel, so the channel is created first. Every call uses
 * the same channel id and notification id.
 */
package com.dianping.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

public class ForegroundHelper {
    private static final String CHANNEL_ID = "foreground_service";
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Puts the service in the foreground with a plain notification on its own channel.
     */
    public static void startForeground(Service service) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists with the same values adds no second channel,
            // so running this on every call is harmless.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "后台服务", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }
        builder.setSmallIcon(service.getApplicationInfo().icon).setContentTitle(service.getApplicationInfo().loadLabel(service.getPackageManager()));
        // Because the id is fixed, a later call replaces this notification instead of adding
        // another.
        service.startForeground(NOTIFICATION_ID, builder.build());
    }
}
