package app.kit.core;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed number of low-priority threads that take tasks in the order they were given. Idle
 * threads end after a second, so the pool costs nothing once the kits have started.
 */
public class DefaultPriorityExecutor extends ThreadPoolExecutor implements PriorityExecutor {

    public DefaultPriorityExecutor() {
        this(Runtime.getRuntime().availableProcessors() + 1);
    }

    public DefaultPriorityExecutor(int threads) {
        super(threads, threads, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new KitThreadFactory());
        allowCoreThreadTimeOut(true);
    }

    private static class KitThreadFactory implements ThreadFactory {

        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Kit-Executor-" + count.incrementAndGet());
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.setDaemon(true);
            return thread;
        }
    }

}
