package app.function;

/**
 * A single method from Object to Object, so any matching lambda can implement it.
 */
public interface Transformer {
    /**
     * Transforms the given value.
     */
    Object transform(Object value);
}
