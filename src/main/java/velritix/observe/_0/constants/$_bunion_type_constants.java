package velritix.observe._0.constants;

import io.ballerina.runtime.api.values.BError;

import java.util.List;

/**
 * Union type constants of this module.
 */
public class $_bunion_type_constants {
    /** error|(): what enabling metrics or tracing returns. */
    public static final List<Class<?>> ERROR_OR_NIL = List.of(BError.class, Void.class);
}
