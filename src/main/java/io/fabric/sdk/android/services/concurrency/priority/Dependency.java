package io.fabric.sdk.android.services.concurrency.priority;

/**
 * Dependency of a {@link PriorityTask}.
 */
public interface Dependency {
}
