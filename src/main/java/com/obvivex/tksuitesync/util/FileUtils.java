package com.obvivex.tksuitesync.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The app's private files directory, where the native engine keeps its databases.
     */
    public static String storageDir(final Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * The directory of one user below the storage directory, created if missing.
     */
    public static File userStorage(final Context context, final String userId) {
        File dir = new File(storageDir(context), userId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
