/*
 * Turns sync progress callbacks into a single status notification. Each call maps the sync phase,
 * object class and operation to string resources. It joins them into one line and posts or
 * replaces notification id 0 on the "sync" channel. A progress bar is added while the sync runs.
 * The Finished phase either shortens the timeout or removes the notification, depending on the
 * Android version.
 */
package com.obvivex.tksuite;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.obvivex.tksuitesync.sync.PlatformSyncNotificationInterface;

import de.briveno.tksuite.R;

public class SyncNotifications implements PlatformSyncNotificationInterface {

    private Context context = null;

        public SyncNotifications(Context context) {
        this.context = context;
    }

        @Override
        public void postNotification(SyncPhase phase, SyncOperation op, SyncObjectClass obj, int max, int num) {
        // Each lookup starts at 0, and 0 means no string was matched. An enum value without a case
        // keeps 0, and that part is then left out of the text.
        int syncPhase = 0;
        switch(phase) {
            case FetchAndroidChanges:
                syncPhase = R.string.sync_phase_fetch_android_changes;
                break;
            case TkSuiteServer:
                syncPhase = R.string.sync_phase_tk_suite_server;
                break;
            case PushAndroidChanges:
                syncPhase = R.string.sync_phase_push_android_changes;
                break;
            case Finished:
                syncPhase = R.string.sync_phase_finished;
                break;
        }
        int syncOC = 0;
        switch(obj) {
            case Folder:
                syncOC = R.string.sync_oc_folders;
                break;
            case Contact:
                syncOC = R.string.sync_oc_contacts;
                break;
            case Event:
                syncOC = R.string.sync_oc_events;
                break;
            case Alarm:
                syncOC = R.string.sync_oc_alarms;
                break;
        }
        int syncOP = 0;
        switch(op) {
            case Add:
                syncOP = R.string.sync_op_add;
                break;
            case Update:
                syncOP = R.string.sync_op_update;
                break;
            case Delete:
                syncOP = R.string.sync_op_delete;
                break;
        }
        // Text format is "phase - class (operation)". For example, phase TkSuiteServer, object
        // Contact and operation Update give three parts, while an unmatched class and operation
        // leave only the phase text.
        StringBuilder sb = new StringBuilder(context.getResources().getString(syncPhase));
        if (0 != syncOC) {
            sb.append(" - " + context.getResources().getString(syncOC));
        }
        if (0 != syncOP) {
            sb.append(" (" + context.getResources().getString(syncOP) + ")");
        }

        // The channel id "sync" must match the channel that TKSuiteApplication creates. The 30
        // second timeout clears a notification that stops being updated.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "sync")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.sync))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(sb))
                .setContentText(sb)
                .setAutoCancel(true)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setDefaults(0)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setTimeoutAfter(30000);
        // A known total gives a determinate bar; for example, max 200 and num 50 fill a quarter. A
        // max of 0 gives an indeterminate bar. The Finished phase shows no bar at all.
        if (phase != SyncPhase.Finished) {
            if (max != 0) {
                builder.setProgress(max, num, false);
            } else {
                builder.setProgress(0, 0, true);
            }
        }

        boolean cancel = false;
        if (phase == SyncPhase.Finished) {
            // From O on the finished notification is shown with a short timeout,
            // older versions remove it directly
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setTimeoutAfter(10000);
            } else {
                cancel = true;
            }
        }

        // Every call uses id 0, so each update replaces the previous notification instead of
        // stacking a new one.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (cancel) {
            notificationManager.cancel(0);
        } else {
            notificationManager.notify(0, builder.build());
        }
    }
}
