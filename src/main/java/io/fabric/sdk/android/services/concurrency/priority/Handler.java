package io.fabric.sdk.android.services.concurrency.priority;

/**
 * Handler of a {@link PriorityTask}.
 */
public interface Handler {
}
