/*
 * Builds log lines on the calling thread and writes them to timestamped files in the app's private
 * "logs" directory on a single background handler thread. The info, warn and error calls format a
 * line with level, timestamp, message, calling app class and method, thread id, user, trip, device
 * and OS details, then post it as a message to LogWriterHandler. Because one HandlerThread runs
 * every write and upload in the order posted, file rotation and appends never interleave. An
 * upload request rotates to a new file name and hands each existing log file, with the current
 * user's token, to LogUploader.
 */
package com.renbevia.renbevia.core.utilities;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.models.User;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class TraveLog {

    private static final boolean isEnabled = false;
    /**
     * Message codes for the handler's switch: append a line to the file, upload files, or keep a
     * line in the in-memory buffer.
     */
    private static final int MSG_LOG = 10;
    private static final int MSG_UPLOAD = 11;
    private static final int MSG_LOG_INTERNAL = 12;
    private static final String TAG = "Renbevia";
    private static final SimpleDateFormat DATE_FORMATTER_MESSAGE_TIMESTAMP = new SimpleDateFormat("MM-dd kk:mm:ss.SSS");
    static final SimpleDateFormat DATE_FORMATTER_LOG_FILE = new SimpleDateFormat("MM_dd_yyy_kk.mm.ss.SSS");
    /**
     * Holds at most 100 recent lines, oldest first; every access locks on the list itself.
     */
    static final LinkedList<String> mLogMessages = new LinkedList<>();
    private static Handler mHandlerLogWriter;
    static {
        final HandlerThread handlerThread = new HandlerThread("FileLogger");
        handlerThread.start();
        mHandlerLogWriter = new LogWriterHandler(handlerThread);
    }

    /**
     * The token is read on the caller's thread and may be null; the handler then skips the upload
     * instead of failing.
     */
    public static void uploadLogFiles() {
        User currentUser = User.getCurrentUser();
        String token = null;
        if (currentUser != null) {
            token = currentUser.token;
        }
        mHandlerLogWriter.obtainMessage(MSG_UPLOAD, token).sendToTarget();
    }

    public static void v(final String message) {
        v(getCallerTag(), message);
    }

    public static void d(final String message) {
        d(getCallerTag(), message);
    }

    public static void i(final String message) {
        i(getCallerTag(), message);
    }

    public static void w(final String message) {
        w(getCallerTag(), message);
    }

    public static void e(final String message) {
        e(getCallerTag(), message);
    }

    private static String getCallerTag() {
        // Frame 0 is this method, frame 1 the one-argument log method, frame 2 its caller; for a
        // caller class "com.x.ui.MainActivity" the tag becomes "MainActivity".
        String[] bits = new Exception().getStackTrace()[2].getClassName().split("\\.");
        String tag = TAG;
        if (bits.length > 0) {
            tag = bits[bits.length - 1];
        }
        return tag;
    }

    public static void v(final String tag, final String message) {

    }

    public static void i(final String tag, final String message) {
        addLogInternal("INFO", tag, message);
    }

    public static void w(final String tag, final String message) {
        addLogInternal("WARN", tag, message);
    }

    public static void e(final String tag, final String message) {
        addLogInternal("ERROR", tag, message);
    }

    /**
     * Line shape: "[LEVEL] timestamp message
     * App=Android,Class=..,Method=..,Thread=..,Attributes=[User=..,Trip=..,Device=..,AppVersion=..,OsVersion=..]".
     */
    private static void addLogInternal(final String level, final String tag, final String message) {
        final StringBuilder logMessage = new StringBuilder();
        logMessage.append("[").append(level).append("] ");
        // SimpleDateFormat is not thread safe, and any thread may log.
        synchronized (DATE_FORMATTER_MESSAGE_TIMESTAMP) {
            logMessage.append(DATE_FORMATTER_MESSAGE_TIMESTAMP.format(new Date())).append(" ");
        }
        logMessage.append(message).append(" ");

        logMessage.append("App=Android,");
        final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if ((elements != null) && (elements.length > 0)) {

            // find the first stack trace element from the app that is not in this class
            StackTraceElement element = null;
            // Skips VM and framework frames and this class's own frames; if no frame matches, the
            // loop ends with element on the last frame, so Class and Method still get a value.
            for (final StackTraceElement elem : elements) {
                element = elem;
                final String className = element.getClassName();
                if (!className.equals(TraveLog.class.getName())) {
                    if (className.contains(TraveCation.getApplication().getPackageName())) {
                        break;
                    }
                }
            }
            // Keeps only the simple class name, e.g. "com.x.ui.MainActivity" gives "MainActivity".
            final String className = element.getClassName().substring(element.getClassName().lastIndexOf('.') + 1);
            logMessage.append("Class=").append(className).append(",");
            logMessage.append("Method=").append(element.getMethodName()).append(",");
        }

        logMessage.append("Thread=").append(Thread.currentThread().getId()).append(",");
        logMessage.append("Attributes=[");
        logMessage.append("User=").append(User.getCurrentUserId()).append(",");
        logMessage.append("Trip=").append(Trip.getCurrentTripId()).append(",");
        logMessage.append("Device=").append(Build.MANUFACTURER).append("_").append(Build.MODEL).append(",");
        logMessage.append("AppVersion=").append("1.0.12").append(",");
        logMessage.append("OsVersion=").append(Build.VERSION.RELEASE);
        logMessage.append("]");

        // Only the formatting happens on the caller's thread; the file write is queued to the
        // writer thread.
        mHandlerLogWriter.obtainMessage(MSG_LOG, logMessage.toString()).sendToTarget();
    }

    public static void d(final String tag, final String message) {

    }

    public static void reportException(final Throwable e) {
        // Records the throwable in Crashlytics as a non-fatal report.
        Crashlytics.getInstance().core.logException(e);
    }

    // Writes log lines to files and uploads them on a background thread.
    static class LogWriterHandler extends Handler {

        /**
         * Set once at construction and replaced only when an upload starts, so every line between
         * uploads goes into the same file.
         */
        private String mFileName = newFilePath();

        public LogWriterHandler(final HandlerThread handlerThread) {
            super(handlerThread.getLooper());
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_LOG:
                    appendLogToFile((String) msg.obj);
                    break;
                case MSG_UPLOAD:
                    uploadLogFilesInternal((String) msg.obj);
                    break;
                case MSG_LOG_INTERNAL:
                    addLogInternal((String) msg.obj);
                    break;
                default:
                    break;
            }
        }

        private void appendLogToFile(final String message) {
            d("FileLogging", message);
            try {
                final File logFile = getLogFile();
                // Appends in UTF-8 with a trailing newline; an IOException is reported rather than
                // thrown, so one failed write does not stop the writer thread.
                Files.append(message + "\n", logFile, Charsets.UTF_8);
            } catch (final IOException e) {
                reportException(e);
            }
        }

        private void uploadLogFilesInternal(final String token) {
            if (token == null) {
                d("FileLogging", "Not uploading logs because app isn't authenticated.");

            } else {
                d("FileLogging", "uploadLogFiles() start");
                // Rotates first, so the file just closed is uploaded while later lines go to a new
                // name; that new file is only created on the next append, so this loop does not
                // pick it up.
                mFileName = newFilePath();
                for (final File file : FileUtility.getFilesInDir(getLogDirectory())) {
                    // Only names made by newFilePath match, e.g. "LOG_<timestamp>.log"; other
                    // files in the directory are left alone.
                    if (file.getName().startsWith("LOG_") && file.getName().endsWith(".log")) {
                        d("FileLogging", "Queued " + file.getName() + " for upload.");
                        LogUploader.uploadFile(file.getAbsolutePath(), token);
                    }
                }
                d("FileLogging", "uploadLogFiles() end");
            }
        }

        /**
         * Names are unique to the millisecond of creation via DATE_FORMATTER_LOG_FILE.
         */
        private String newFilePath() {
            final StringBuilder sb = new StringBuilder();
            sb.append("LOG").append("_");
            sb.append(DATE_FORMATTER_LOG_FILE.format(new Date()));
            sb.append(".").append("log");
            return sb.toString();
        }

        private File getLogDirectory() {
            ContextWrapper cw = new ContextWrapper(TraveCation.getApplication());
            // getDir returns the app-private directory, creating it if needed.
            return cw.getDir("logs", Context.MODE_PRIVATE);
        }

        private File getLogFile() throws IOException {
            final File file = new File(getLogDirectory(), mFileName);
            // Creates the file lazily on the first append after a rotation.
            if (!file.exists()) {
                getLogDirectory().mkdirs();
                file.createNewFile();
            }
            return file;
        }

        private void addLogInternal(final String message) {
            synchronized (mLogMessages) {
                mLogMessages.add(message);
                // Adding the 101st line drops the oldest, so the buffer never holds more than 100
                // lines.
                if (mLogMessages.size() > 100) {
                    mLogMessages.removeFirst();
                }
            }
        }
    }
}
