/*
 * Process-wide crash logger. getInstance creates the single instance on first use, and init points
 * it at the app's files directory and installs it as the default handler. On an uncaught exception
 * it appends a timestamp, the thread name and the stack trace, then passes the exception to the
 * handler it replaced, so the normal crash path still runs.
 */
package com.galratro.core.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Crash log of the app: an uncaught exception is appended to files/rocket_crash.log, then handed
 * on to the handler that was there before.
 */
public class RocketLog implements Thread.UncaughtExceptionHandler {

    private static RocketLog sInstance;
    private File mLogFile;
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    public static synchronized RocketLog getInstance() {
        if (sInstance == null) {
            sInstance = new RocketLog();
        }
        return sInstance;
    }

    public void init(Context context) {
        mLogFile = new File(context.getFilesDir(), "rocket_crash.log");
        // Without this check, a second init would save this object as its own previous handler,
        // and uncaughtException would call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try (PrintWriter writer = new PrintWriter(new FileWriter(mLogFile, true))) {
            writer.println(new Date() + " thread " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, throwable);
        }
    }
}
