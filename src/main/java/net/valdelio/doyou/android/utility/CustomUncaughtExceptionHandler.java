/*
 * Logs uncaught exceptions. When one reaches the thread that constructed the handler, it keeps
 * that thread working by re-entering its message loop through loopLoop rather than letting it end;
 * other threads only get the log.
 */
package net.valdelio.doyou.android.utility;

import android.os.Looper;
import android.util.Log;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler previousUncaughtExceptionHandler;
    private Thread mainThread;
    
    public CustomUncaughtExceptionHandler() {
        this.previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.mainThread = Thread.currentThread();
    }
    /**
     * Does not return: whenever Looper.loop throws or returns, the loop is entered again on the
     * calling thread.
     */
    static public void loopLoop() {       
        Looper.getMainLooper();
        // keep the main looper running after any exception
        while (true) {
        try {
                Looper.loop();
            } catch (Throwable e) {
                Log.e("Thread", "exception", e);
            } finally {
                Log.d("Thread", "finally");
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        L.e("uncaught exception");
        Log.e("Thread", "uncaught exception", ex);
        if (Thread.currentThread()  == mainThread) {
            loopLoop();
        }
    }

}
