/*
 * Owns one single-threaded scheduled executor per QueueType, each on a daemon thread. Tasks on one
 * queue therefore run one at a time, in order, while MAIN and POSTBACKS run in parallel. submit
 * either schedules the task on its queue or, while acceptingTasks is false, parks a non-MAIN task
 * in pendingTasks. MAIN work is never parked, so start-up work can go on while other work is held.
 */
package com.vellatia.sdk.tk_logger_sdk.tasks;

import com.vellatia.sdk.tk_logger_sdk.core.SdkCore;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks off the UI thread, one queue after another in order. While acceptingTasks is off, a
 * task for any queue but MAIN waits in pendingTasks until SdkCore.setStopped resubmits it.
 */
public class EventDispatcher
{
    public enum QueueType
    {
        MAIN,
        POSTBACKS
    }

    public static class PendingTask
    {
        public final Runnable task;
        public final QueueType queue;

        public PendingTask(Runnable task, QueueType queue)
        {
            this.task = task;
            this.queue = queue;
        }
    }

    /**
     * Guards acceptingTasks and pendingTasks together, so submit's check and its add to
     * pendingTasks happen as one step.
     */
    public final Object lock = new Object();

    public boolean acceptingTasks = true;

    public final List<PendingTask> pendingTasks = new ArrayList<>();

    private final Map<QueueType, ScheduledExecutorService> queues = new EnumMap<>(QueueType.class);

    public EventDispatcher(SdkCore sdk)
    {
        for (final QueueType queue : QueueType.values())
        {
            queues.put(queue, Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "TKLoggerSdk-" + queue);
                // Daemon threads do not keep the JVM alive, so idle executors never hold up
                // process exit.
                thread.setDaemon(true);
                return thread;
            }));
        }
    }

    public void submit(Runnable task, QueueType queue, long delayMillis)
    {
        synchronized (lock)
        {
            if (!acceptingTasks && queue != QueueType.MAIN)
            {
                // A parked task loses its delay; only the task and its queue are kept.
                pendingTasks.add(new PendingTask(task, queue));
                return;
            }
        }
        // The task is scheduled outside the lock, since the executor does its own synchronization.
        queues.get(queue).schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
