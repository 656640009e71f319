/*
 * Debug logging helper that, when isDebugEnabled allows it, reads the caller's file, method and
 * line from a fresh stack trace into shared static fields and prefixes the message with them.
 * logToFile also hands the result to FileLogger, but only when write-storage permission is held
 * and the message mentions ThirdPartyWebActivity.
 */
package app.qrscan;

public class AppLogger {
    /**
     * Shared across calls, so record must run just before log for these fields to describe the
     * current caller.
     */
    static String callerFile;
    static String callerMethod;
    static int callerLine;

    // Formats as method(file:line)message
    private static String log(String message) {
        return (new StringBuffer(String.valueOf(callerMethod))).append("(").append(callerFile).append(":").append(callerLine).append(")").append(message).toString();
    }

    private static void record(StackTraceElement[] elements) {
        // Index 1 is the frame that called logDebug or logToFile, because index 0 is the logging
        // method that created the Throwable; calling record from a deeper helper would report the
        // wrong frame.
        callerFile = elements[1].getFileName();
        callerMethod = elements[1].getMethodName();
        callerLine = elements[1].getLineNumber();
    }

    public static boolean isDebugEnabled() {
        return false;
    }

    public static void logDebug(String message) {
        if (isDebugEnabled()) {
            StackTraceElement[] elements = (new Throwable()).getStackTrace();
            record(elements);
            message = log(message);
        }
    }

    public static void logToFile(String message) {
        if (isDebugEnabled()) {
            StackTraceElement[] elements = (new Throwable()).getStackTrace();
            record(elements);
            message = log(message);
            if (PermissionChecker.getInstance().hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && message != null && message.contains("ThirdPartyWebActivity")) {
                FileLogger.writeLog(callerFile, message);
            }
        }

    }
}
