/*
 * Robolectric tests for the manifest-declared receiver of dock events and of a dialer secret code.
 * deliver() asks the package manager which receiver matches an intent, creates it by reflection
 * and calls onReceive directly, as the platform would. The tests then check the shadow
 * notification manager's notification id 0, or the activity the application started. Because
 * delivery goes through the manifest filter, these tests also fail if the receiver's intent filter
 * changes.
 */
package com.android.cardock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DockEventReceiverTest {
    private final Application mApplication = RuntimeEnvironment.getApplication();
    private final NotificationManager mNotificationManager =
            mApplication.getSystemService(NotificationManager.class);

    /** Delivers the broadcast as the platform does, to each receiver whose manifest filter matches. */
    private void deliver(Intent intent) throws Exception {
        List<ResolveInfo> receivers =
                mApplication.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match. A second matching receiver, or a filter that stops
        // matching, fails the test here.
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = (BroadcastReceiver)
                Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(mApplication, intent);
    }

    private static Intent dockEvent(int dockState) {
        return new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, dockState);
    }

    @Test
    public void carDockPostsOngoingNotificationThatOpensDockScreen() throws Exception {
        deliver(dockEvent(Intent.EXTRA_DOCK_STATE_CAR));

        // The receiver's notification is looked up under id 0.
        Notification notification = shadowOf(mNotificationManager).getNotification(0);
        assertEquals(mApplication.getString(R.string.notification_title),
                notification.tickerText.toString());
        assertEquals(mApplication.getString(R.string.notification_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(mApplication.getString(R.string.notification_text),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.notification, notification.icon);
        // FLAG_ONGOING_EVENT keeps the user from clearing the notification while docked.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue((notification.defaults & Notification.DEFAULT_LIGHTS) != 0);
        // getSavedIntent gives the intent the PendingIntent was built from, which shows which
        // activity a tap opens.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(mApplication, CarDockActivity.class),
                opened.getComponent());
    }

    @Test
    public void onlyUndockCancelsTheNotification() throws Exception {
        deliver(dockEvent(Intent.EXTRA_DOCK_STATE_CAR));
        deliver(dockEvent(Intent.EXTRA_DOCK_STATE_DESK));
        deliver(new Intent(Intent.ACTION_DOCK_EVENT));
        assertNotNull(shadowOf(mNotificationManager).getNotification(0));

        deliver(dockEvent(Intent.EXTRA_DOCK_STATE_UNDOCKED));
        assertNull(shadowOf(mNotificationManager).getNotification(0));
    }

    @Test
    public void secretCodeOpensDockScreenInNewTask() throws Exception {
        deliver(new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://2273625")));

        Intent started = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(new ComponentName(mApplication, CarDockActivity.class),
                started.getComponent());
        // The start comes from the application context rather than an activity, and that requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
