/*
 * Reacts to two broadcasts with a single launch intent for CarDockActivity. On a car-dock event it
 * posts an ongoing notification that opens the activity when tapped, and on undock it cancels this
 * app's notifications. The SECRET_CODE_ACTION broadcast starts the activity directly.
 */
package com.android.cardock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class DockEventReceiver extends BroadcastReceiver {

    private static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setComponent(new ComponentName(context, CarDockActivity.class));
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver
        // context, not from an activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String action = intent.getAction();

        if (Intent.ACTION_DOCK_EVENT.equals(action)) {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            int dockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);

            // Only the car dock state posts the notification; other non-undocked states, such as
            // another dock type or the -1 default, do nothing.
            if (dockState == Intent.EXTRA_DOCK_STATE_CAR) {
                Notification notification = new Notification();
                notification.icon = R.drawable.notification;
                notification.defaults = Notification.DEFAULT_LIGHTS;
                // Ongoing marks it as a running state, so the user cannot clear it with the rest;
                // it is removed only by cancelAll on undock.
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                notification.tickerText = context.getString(R.string.notification_title);
                notification.when = 0;

                PendingIntent pendingIntent =
                        PendingIntent.getActivity(context, 0, launchIntent, 0);
                notification.setLatestEventInfo(
                        context, context.getString(R.string.notification_title),
                        context.getString(R.string.notification_text),
                        pendingIntent);

                // A fixed id of 0 means a repeated dock event replaces the existing notification
                // instead of adding a second one.
                notificationManager.notify(0, notification);
            } else if (dockState == Intent.EXTRA_DOCK_STATE_UNDOCKED) {
                notificationManager.cancelAll();
            }
        } else if (SECRET_CODE_ACTION.equals(action)) {
            context.startActivity(launchIntent);
        }
    }
}
