// Stand-in for Umeng push's message handler (com.umeng.message, not on Maven Central): turns an
// arriving push message into a notification. The stand-in has no push server, so messages reach
// it only when something on this device hands one over.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /** Posts the notification getNotification builds for the message. */
    public void dealWithNotificationMessage(Context context, UMessage message) {
        Notification notification = getNotification(context, message);
        if (notification != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify((int) System.currentTimeMillis(), notification);
        }
    }

    /** Custom (silent) messages have no default handling. */
    public void dealWithCustomMessage(Context context, UMessage message) {
    }

    /** A plain notification with the message's title and text under the app's icon. */
    public Notification getNotification(Context context, UMessage message) {
        return new Notification.Builder(context)
                .setContentTitle(message.title)
                .setContentText(message.text)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .build();
    }
}
