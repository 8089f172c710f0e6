package io.ballerina.runtime.internal.values;

/**
 * Stand-in for the runtime's marker of its own values.
 */
public interface RefValue {
}
