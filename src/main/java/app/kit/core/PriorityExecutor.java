package app.kit.core;

import java.util.concurrent.Executor;

/**
 * Runs the kits' start work off the main thread.
 */
public interface PriorityExecutor extends Executor {
}
