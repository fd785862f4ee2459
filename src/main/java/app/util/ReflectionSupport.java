package app.util;

/**
 * The shared reflection support that LambdaBase relies on.
 */
public final class ReflectionSupport {
    public static final ReflectionSupport instance = new ReflectionSupport();

    private ReflectionSupport() {
    }
}
