/*
 * Application object that holds the app-wide account manager and sync manager. At startup it
 * registers the "sync" notification channel on Android O and newer. It then points the native sync
 * library at the app's storage directory and builds both managers. The sync manager reports
 * progress through SyncNotifications.
 */
package com.obvivex.tksuite;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.obvivex.tksuitesync.sync.SyncManager;
import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;
import com.obvivex.tksuitesync.util.FileUtils;

import de.briveno.tksuite.R;

public class TKSuiteApplication extends Application {
    private TkSuiteAccountManager tkSuiteAccountManager;
    private SyncManager syncManager;

    public TkSuiteAccountManager getTkSuiteAccountManager() {
        return tkSuiteAccountManager;
    }

    public SyncManager getSyncManager() {
        return syncManager;
    }

    private void initJNI() {
        TKSuiteJNI.setupBaseDirectory(FileUtils.storageDir(this));
    }

    /**
     * The channel id "sync" is the one SyncNotifications posts to. Low importance keeps the
     * notifications quiet. Before O there are no channels, so nothing is registered.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("sync", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The channel and the native base directory are set up before either manager is built.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        initJNI();
        tkSuiteAccountManager = new TkSuiteAccountManager(this);
        syncManager = new SyncManager(new SyncNotifications(this));
    }
}
