package cn.ixnoro.job.util;

public class LogUtil {

    // Logging is intentionally a no-op.
    public static void log(String tag, String message) {
    }

    public static void log(String tag, String message, Throwable throwable) {
    }
}
