/*
 * Sends debug messages to logcat and appends them to a log file at the external storage root, each
 * prefixed with the current date-time and a "|" separator. Nothing is written unless enableLogging
 * has been called and external storage is mounted.
 */
package com.obvivex.tksuitesync.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class Logger {

    private static boolean loggingEnabled = false;

    public static void enableLogging(){
        loggingEnabled = true;
    }

    public static void disableLogging(){
        loggingEnabled = false;
    }

    public static void log(final String logText){
        if(!loggingEnabled)
            return;

        String state = Environment.getExternalStorageState();
        if(!state.equals(Environment.MEDIA_MOUNTED))
            return;

        Log.d("TK-Suite", logText);

        File log = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tksuite.log");
        if (!log.exists()){
            try {
                log.createNewFile();
            } catch (IOException e) {}
        }

        try (BufferedWriter buf = new BufferedWriter(new FileWriter(log, true))) {
            buf.append(DateFormat.getDateTimeInstance().format(new Date()) + "|" + logText);
            buf.newLine();
        } catch (IOException e) { }
    }
}
