/*
 * Base for uncaught-exception handlers: it captures the default handler in place at construction
 * and routes every uncaught exception to the subclass's handleException.
 */
package cn.ixnoro.job.crash;

public abstract class AbstractCrashHandler implements Thread.UncaughtExceptionHandler {

    protected Thread.UncaughtExceptionHandler defaultHandler;

    protected AbstractCrashHandler() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        handleException(thread, throwable);
    }

    protected abstract void handleException(Thread thread, Throwable throwable);
}
