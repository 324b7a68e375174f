/*
 * Logs each uncaught exception, then passes it to the default handler captured at construction; if
 * there was none, handling ends after logging.
 */
package cn.ixnoro.job.crash;

import cn.ixnoro.job.util.LogUtil;

/**
 * 记录异常日志，再交给原来的默认处理器
 */
public class LoggingCrashHandler extends AbstractCrashHandler {

    private static final String TAG = LoggingCrashHandler.class.getSimpleName();

    @Override
    protected void handleException(Thread thread, Throwable throwable) {
        LogUtil.log(TAG, throwable.toString(), throwable);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
