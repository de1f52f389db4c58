// Stand-in for the native crash reporter: reports uncaught crashes to the log, then hands them on.
package com.kog.nativehandler;

import android.content.Context;
import android.util.Log;

public class NativeCrashHandler {
    public boolean registerForNativeCrash(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e("NativeCrashHandler", "crash in " + context.getPackageName() + " on " + thread.getName(), e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
        return true;
    }
}
