package io.fabric.sdk.android.services.concurrency.priority;

/**
 * Holds a priority together with a handler and a dependency.
 */
public final class PriorityTask {

    /**
     * Handler of the task.
     */
    public final Handler handler;

    /**
     * Dependency of the task.
     */
    public final Dependency dependency;

    /**
     * Current priority.
     */
    public final int priority;

    /**
     * Creates PriorityTask.
     */
    public PriorityTask(final int priority, final Handler handler,
            final Dependency dependency) {
        this.priority = priority;
        this.handler = handler;
        this.dependency = dependency;
    }

    /**
     * Creates PriorityTask with priority 0.
     */
    public PriorityTask(final Handler handler,
            final Dependency dependency) {
        // Delegates so both constructors set fields in one place.
        this(0, handler, dependency);
    }

}
