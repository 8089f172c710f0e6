package io.ballerina.runtime.internal;

import io.ballerina.runtime.internal.values.ErrorValue;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the runtime's type checker. A type is the list of its member classes; Void is nil.
 */
public class TypeChecker {

    /**
     * Returns the value when it belongs to the type, else throws an error naming both.
     */
    public static Object checkCast(Object value, List<Class<?>> type) {
        if (value == null ? type.contains(Void.class) : type.stream().anyMatch(t -> t.isInstance(value))) {
            return value;
        }
        String name = value == null ? "()" : value.getClass().getSimpleName();
        String members = type.stream().map(Class::getSimpleName).collect(Collectors.joining("|"));
        throw new ErrorValue("incompatible types: '" + name + "' cannot be cast to '" + members + "'");
    }
}
