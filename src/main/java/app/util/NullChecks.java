/*
 * Throws null-check exceptions whose stack traces start outside this class. checkNotNull and
 * throwParameterNotNull build the exception and pass it through trimStackTrace before throwing.
 */
package app.util;

import java.util.Arrays;

public class NullChecks {
    /**
     * Drops the stack frames up to and including the last one of this class.
     */
    public static <T extends Throwable> T trimStackTrace(T throwable) {
        String nullCheckName = NullChecks.class.getName();
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int size = stackTrace.length;
        int lastIntrinsic = -1;
        // Keeps the index of the last frame from this class; with none, lastIntrinsic stays -1 and
        // the whole trace is kept. The trace [checkNotNull, Caller.run, Thread.run] gives index 0,
        // leaving [Caller.run, Thread.run].
        for (int i = 0; i < size; i++) {
            if (nullCheckName.equals(stackTrace[i].getClassName())) {
                lastIntrinsic = i;
            }
        }
        StackTraceElement[] newStackTrace = Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, size);
        throwable.setStackTrace(newStackTrace);
        return throwable;
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            IllegalStateException ex = new IllegalStateException(message + " must not be null");
            throw trimStackTrace(ex);
        }
    }

    public static void throwParameterNotNull(String paramName) {
        // The class and method reported come from frame 3 of the current thread's stack, counted
        // from the getStackTrace call itself.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String className = caller.getClassName();
        String methodName = caller.getMethodName();
        IllegalArgumentException ex = new IllegalArgumentException(
                "Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + paramName);
        throw trimStackTrace(ex);
    }
}
