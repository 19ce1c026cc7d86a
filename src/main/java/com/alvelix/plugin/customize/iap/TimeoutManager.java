/*
 * Runs a callback after a delay, either once or repeatedly, on its own single daemon thread. Each
 * start call cancels any timer already running, stores the delay, callback and mode, sets the
 * running flag and schedules one task. cancel clears the flag and cancels that task, and release
 * also stops the thread for good. Each task checks the flag before firing, so a task that begins
 * while cancel is running does not call back. At most one timer is active per instance.
 */
package com.alvelix.plugin.customize.iap;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 超时管理器
 *
 */
public class TimeoutManager {

    private final ScheduledExecutorService scheduler;
    private final AtomicBoolean running = new AtomicBoolean(false);

    private ScheduledFuture<?> future;
    private long timeoutMillis;
    private TimeoutCallback callback;
    private boolean loop;

    public TimeoutManager() {
        // A daemon thread means a pending timer does not keep the process alive. With a single
        // thread, callbacks never overlap and always run off the caller's thread.
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "TimeoutManager");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * 开始一次性超时检测
     */
    public synchronized void startOnce(long timeoutMillis, TimeoutCallback callback) {
        startInternal(timeoutMillis, callback, false);
    }

    /**
     * 开始周期性超时检测（直到 cancel）
     */
    public synchronized void startLoop(long timeoutMillis, TimeoutCallback callback) {
        startInternal(timeoutMillis, callback, true);
    }

    private void startInternal(long timeoutMillis, TimeoutCallback callback, boolean loop) {
        // Cancelling comes first, so a call that then fails validation has still stopped the
        // previous timer. A null callback or a zero or negative delay is rejected at that point.
        cancel();

        if (callback == null || timeoutMillis <= 0) {
            throw new IllegalArgumentException("Invalid timeout params");
        }

        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
        this.loop = loop;
        running.set(true);

        if (loop) {
            scheduleLoop();
        } else {
            scheduleOnce();
        }
    }

    private void scheduleOnce() {
        future = scheduler.schedule(() -> {
            if (!running.get()) return;
            // The flag is cleared before the callback runs. As a result, isRunning reads false
            // inside the callback and reset does nothing for this finished timer.
            running.set(false);
            safeCallback();
        }, timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private void scheduleLoop() {
        // The first run comes after one delay and later runs follow every delay. For example, 1000
        // ms gives callbacks at about 1 s, 2 s and 3 s until cancel. The flag stays true the whole
        // time.
        future = scheduler.scheduleAtFixedRate(
                () -> {
                    if (!running.get()) return;
                    safeCallback();
                },
                timeoutMillis,
                timeoutMillis,
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * 重置超时计时（仅 once 模式有效）
     */
    public synchronized void reset() {
        // Only a live once-timer is restarted, and it gets the full delay again from now. Started
        // with 5000 ms and reset at 3000 ms, it fires at about 8000 ms.
        if (!running.get() || loop) {
            return;
        }

        cancelFuture();
        scheduleOnce();
    }

    /**
     * 立即取消
     */
    public synchronized void cancel() {
        running.set(false);
        cancelFuture();
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * 释放资源
     */
    public synchronized void release() {
        cancel();
        // shutdownNow interrupts a running callback. Once shut down, the executor rejects new
        // tasks, so this instance cannot be started again.
        scheduler.shutdownNow();
    }

    private void cancelFuture() {
        if (future != null) {
            // Passing true interrupts the task if it is already running.
            future.cancel(true);
            future = null;
        }
    }

    private void safeCallback() {
        // Catching every Throwable keeps a throwing callback from ending the loop, because
        // scheduleAtFixedRate stops repeating after an uncaught exception.
        try {
            callback.onTimeout();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public interface TimeoutCallback {
        void onTimeout();
    }
}
